package com.cisco.wf.steps.io;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.commons.io.input.ReaderInputStream;

/**
 * The byte form of {@link TextSubstitutionFilterReader}: the document's bytes are read as UTF-8
 * text, keywords are replaced and the result is given as UTF-8 bytes.
 */
class TextSubstitutionFilterInputStream extends ReaderInputStream
{
  TextSubstitutionFilterInputStream(InputStream in, Map map)
  {
    super(new TextSubstitutionFilterReader(new InputStreamReader(in, StandardCharsets.UTF_8), map),
          StandardCharsets.UTF_8);
  }
}
