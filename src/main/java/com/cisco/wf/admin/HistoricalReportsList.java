/*
 * Reads the reports directory setting once, in the constructor. listLogRecord wraps each matching
 * file in an HReportFileRecord and orders the records with lastModifiedCmp. readFile opens one
 * named file after resolveInDirectory confirms it lies inside that directory. Each record carries
 * the raw name, the URL-encoded name, the timestamp in milliseconds and as a short formatted date,
 * and the size, so a caller can both display and link to a report.
 */
package com.cisco.wf.admin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeSet;

import com.cisco.config.Config;
import com.cisco.config.ConfigNotFoundException;

/**
 * Lists the .csv reports in one directory (com.cisco.wfframework.HISTORICAL_REPORTING_DIR of
 * conf/wfengine.properties), newest first, and opens them for reading.
 */
public class HistoricalReportsList
{
  /**
   * Fixed snapshot of one report file, with its display values computed once in the constructor.
   */
  class HReportFileRecord
  {
    public final String filename;
    public final String URLEncodedFilename;
    public final long lastModified;
    public final String lastModifiedDate;
    public final long length;

    public HReportFileRecord(String filename,long lastModified,long length)
    {
      this.filename=filename;
      // The one-argument URLEncoder.encode uses the platform default charset. For example, "q1
      // report.csv" becomes "q1+report.csv".
      this.URLEncodedFilename=URLEncoder.encode(filename);
      this.lastModified=lastModified;

      // SHORT date and SHORT time in the JVM's default locale, formatted once per record.
      DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT,
                                                     DateFormat.SHORT);
      Date date=new Date(lastModified);

      this.lastModifiedDate=df.format(date);
      this.length=length;
    }
  }

  // Newest first; equal timestamps never compare equal so no record is dropped
  static final Comparator lastModifiedCmp=new Comparator()
  {
    public int compare(Object o1,Object o2)
    {
      // Example: o1 at 2000 ms and o2 at 1000 ms give diff 1000, so -1 puts o1 first. A tie
      // returns 1 whichever way round it is called.
      long diff=((HReportFileRecord )o1).lastModified-
                   ((HReportFileRecord )o2).lastModified;

      return (diff<0 ? 1 : ((diff>0) ? -1 : 1));
    }
  };
  
  /**
   * Set only by the constructor, and null when the engine configuration cannot be found.
   */
  private String directory=null;
  private String traceFileName;
  private static final String REPORT_FILE_EXTENSION = ".csv";
  private static final String ENGINE_CONFIG_FILE = "wfengine.properties";
  private static final String HISTORICAL_REPORTING_DIR = "com.cisco.wfframework.HISTORICAL_REPORTING_DIR";

  public HistoricalReportsList()
  {
    try
    {
      directory=Config.getProperties(ENGINE_CONFIG_FILE).getProperty(HISTORICAL_REPORTING_DIR);
    }
    catch(ConfigNotFoundException e)
    {
      // No engine settings: directory stays null.
    }
  }

  public Iterator listLogRecord() throws IOException
  {
    // Both public methods fail with IOException when no reports directory is set.
    if(directory==null)
      throw new IOException("directory not initialized");

    // The TreeSet orders records as they are added, so the returned iterator needs no separate
    // sort.
    TreeSet fileList=new TreeSet(lastModifiedCmp);

    File dir=new File(directory);

    String[] files=dir.list(new FilenameFilter()
    {
      public boolean accept(File dir,String name)
      {
        // The match is case-sensitive, so "JAN.CSV" is not listed.
        if (name.endsWith(REPORT_FILE_EXTENSION))
          return true;
        return false;
      }
    });


    for(int i=0;i<files.length;i++)
    {
      File file=new File(dir,files[i]);

      // Checks again here, since a file can disappear between list() and this point.
      if(file.exists())
      {
        HReportFileRecord report=new HReportFileRecord(files[i],
                                                     file.lastModified(),
                                                       file.length());

        fileList.add(report);
      }
    }

    return fileList.iterator();
  }

  public BufferedReader readFile(String filename) throws IOException
  {
    if(directory==null)
      throw new IOException("directory not initialized");

    File file=resolveInDirectory(filename);
    // The caller owns the returned reader and must close it. FileReader decodes with the platform
    // default charset.
    FileReader filereader=new FileReader(file);
    BufferedReader in = new BufferedReader(filereader);

    return in;
  }

  private File resolveInDirectory(String filename) throws IOException
  {
    // Both sides are made canonical, so ".", ".." and links are resolved before the paths are
    // compared.
    File base=new File(directory).getCanonicalFile();
    File file=new File(base,filename).getCanonicalFile();
    String basePath=base.getPath();
    // Appending the separator stops a sibling such as "/data/reports2/a.csv" from passing as
    // inside "/data/reports". A base that already ends in one, such as a root, is used as is.
    // Example: "../x.csv" against "/data/reports" resolves to "/data/x.csv", which fails the check
    // and throws.
    String prefix=basePath.endsWith(File.separator) ? basePath : basePath+File.separator;
    if(!file.getPath().startsWith(prefix))
      throw new IOException("file is not in the reports directory: "+filename);
    return file;
  }
}
