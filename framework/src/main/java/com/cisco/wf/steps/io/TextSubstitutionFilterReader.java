package com.cisco.wf.steps.io;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Map;

/**
 * Reads a text, replacing each <code>%keyword%</code> whose keyword is a key of the map with the
 * map's value. Text between delimiters that is no keyword passes unchanged.
 */
class TextSubstitutionFilterReader extends FilterReader
{
  /** The keyword delimiter (TextSubstitutionStep.TAG_DELIMITER). */
  private static final int DELIMITER = '%';

  private final Map map;
  private final StringBuffer pending = new StringBuffer();
  private int pos = 0;

  TextSubstitutionFilterReader(Reader in, Map map)
  {
    super(in);
    this.map = map;
  }

  public int read() throws IOException
  {
    while (pos >= pending.length()) {
      if (!fill())
        return -1;
    }
    return pending.charAt(pos++);
  }

  public int read(char[] buf, int off, int len) throws IOException
  {
    int n = 0;
    while (n < len) {
      int c = read();
      if (c < 0)
        break;
      buf[off + n++] = (char) c;
    }
    return (n == 0 && len > 0) ? -1 : n;
  }

  public long skip(long n) throws IOException
  {
    long i = 0;
    while (i < n && read() >= 0)
      i++;
    return i;
  }

  public boolean markSupported()
  {
    return false;
  }

  /** Reads the next piece of output into the pending buffer; false at the end of the text. */
  private boolean fill() throws IOException
  {
    pending.setLength(0);
    pos = 0;
    int c = in.read();
    if (c < 0)
      return false;
    if (c != DELIMITER) {
      pending.append((char) c);
      return true;
    }
    // gather the keyword up to the next delimiter
    StringBuffer tag = new StringBuffer();
    while (true) {
      c = in.read();
      if (c < 0) {
        pending.append((char) DELIMITER).append(tag);
        return true;
      }
      if (c == DELIMITER) {
        String key = tag.toString();
        if (key.length() > 0 && map.containsKey(key)) {
          Object val = map.get(key);
          pending.append(val == null ? "" : val.toString());
          return true;
        }
        // no keyword: the text passes and the closing delimiter may open the next keyword
        pending.append((char) DELIMITER).append(tag);
        tag.setLength(0);
        continue;
      }
      tag.append((char) c);
    }
  }
}
