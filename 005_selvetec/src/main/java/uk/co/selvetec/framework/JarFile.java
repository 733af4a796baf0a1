/*
 * Copies a class-path resource byte for byte into a file, creating or overwriting that file.
 */
package uk.co.selvetec.framework;

import java.io.FileNotFoundException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Resources of the program's jar.
 */
public class JarFile {

  /**
   * Copies the text resource name, at the root of the class path, into the file.
   */
  public static void copyTextFromJar( final String name, final File to ) throws IOException {
    // The class loader resolves name from the class-path root, so name takes no leading slash.
    final InputStream in = JarFile.class.getClassLoader().getResourceAsStream( name );
    // Checked before the output is opened, so a missing resource creates no empty file.
    if( in == null ) {
      throw new FileNotFoundException( name + " is not in the jar" );
    }
    final OutputStream out = new FileOutputStream( to );
    try {
      final byte[] buffer = new byte[4096];
      // Each read fills 0 to 4096 bytes and returns -1 at the end; only the n bytes read are
      // written.
      for( int n = in.read( buffer ); n >= 0; n = in.read( buffer ) ) {
        out.write( buffer, 0, n );
      }
    } finally {
      out.close();
      in.close();
    }
  }
}
