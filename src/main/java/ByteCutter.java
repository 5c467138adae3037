import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The byte cutter: a thread that copies length bytes from fromByte on into the same "_cut.mp3"
 * file as FrameCutter, and ends as it does.
 */
public class ByteCutter extends FrameCutter
{
 private int fromByte;
 private int length;
 private byte model;

 public void startCut(String path, int fromByte, int length, int chunkSize, byte model)
 {
  this.path = path;
  this.fromByte = fromByte;
  this.length = length;
  this.chunkSize = chunkSize;
  this.model = model;
  start();
 }

 /** On model 2 the stream skips to fromByte; on the others it is read past in chunks. */
 void cut(DataInputStream in, OutputStream out) throws IOException
 {
  if (model == 2) in.skipBytes(fromByte);
  else Glue.copy(in, null, fromByte, chunkSize);
  byte chunk[] = new byte[chunkSize];
  int done = 0;
  while (!stopped && done < length)
  {
   int n = in.read(chunk, 0, Math.min(chunkSize, length - done));
   if (n < 0) break;
   out.write(chunk, 0, n);
   done += n;
   MP3Tools.cutProgress.update(done);
  }
 }
}
