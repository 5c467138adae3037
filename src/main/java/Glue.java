import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/** Glue: files written one after another into one. Its stream helpers serve the other writers too. */
public class Glue
{
 /** Writes the files at paths, in that order, into outPath, replacing an old one. */
 public static void join(String outPath, String paths[], int chunkSize)
 {
  try
  {
   OutputStream out = create(outPath);
   for (int i = 0; i < paths.length; i++)
   {
    InputStream in = Connector.openInputStream("file://" + paths[i]);
    copy(in, out, Long.MAX_VALUE, chunkSize);
    in.close();
   }
   out.close();
  }
  catch (Exception ex) {System.out.println("" + ex);}
 }

 /** Makes the file at path anew, empty, and opens it for writing. */
 static OutputStream create(String path) throws IOException
 {
  FileConnection fc = (FileConnection) Connector.open("file://" + path);
  if (fc.exists()) fc.delete();
  fc.create();
  OutputStream out = fc.openOutputStream();
  fc.close();
  return out;
 }

 /** Copies count bytes, or up to the end of in, chunkSize bytes at a time; a null out reads past them. */
 static void copy(InputStream in, OutputStream out, long count, int chunkSize) throws IOException
 {
  byte chunk[] = new byte[chunkSize];
  long done = 0;
  while (done < count)
  {
   int n = in.read(chunk, 0, (int) Math.min(chunkSize, count - done));
   if (n < 0) break;
   if (out != null) out.write(chunk, 0, n);
   done += n;
  }
 }
}
