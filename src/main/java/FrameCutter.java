import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

/**
 * The frame cutter: a thread that writes the MPEG audio frames whose start time t has
 * beginMs <= t < endMs into the source's name with "_cut.mp3" for its last 4 characters.
 */
public class FrameCutter extends Thread
{
 String path;
 int chunkSize;
 volatile boolean stopped;
 private int beginMs;
 private int endMs;

 public void startCut(String path, int beginMs, int endMs, int chunkSize)
 {
  this.path = path;
  this.beginMs = beginMs;
  this.endMs = endMs;
  this.chunkSize = chunkSize;
  start();
 }

 /** Stops the cut, with no alert; what was written stays. */
 public void stopCut()
 {
  stopped = true;
 }

 public void run()
 {
  String title = "Выполнено";
  String message = "Файл нарезан";
  try
  {
   DataInputStream in = Connector.openDataInputStream("file://" + path);
   OutputStream out = Glue.create(path.substring(0, path.length() - 4) + "_cut.mp3");
   cut(in, out);
   out.close();
   in.close();
  }
  catch (Exception ex)
  {
   System.out.println("" + ex);
   title = "Не выполнено";
   message = "Файл не нарезан";
  }
  // after the screens that MP3Tools has set, which the display may not have shown yet
  final Alert alert = new Alert(title, message, null, AlertType.INFO);
  if (!stopped) MP3Tools.display.callSerially(new Runnable() {public void run() {MP3Tools.display.setCurrent(alert, MP3Tools.fileList);}});
 }

 /**
  * Steps through the frames after any ID3v2 tag, each one's length and duration from its own
  * header, and stops past endMs, at the end of the file or at bytes that are no frame header.
  */
 void cut(DataInputStream in, OutputStream out) throws IOException
 {
  in.skipBytes(ID3Tags.id3v2Length(path));
  MP3Info frame = new MP3Info();
  byte data[] = new byte[4];
  byte chunk[] = new byte[chunkSize];
  int filled = 0;
  long micros = 0;
  while (!stopped)
  {
   try {in.readFully(data, 0, 4);}
   catch (EOFException ex) {break;}
   int t = (int) (micros / 1000);
   if (!frame.header(data, 0) || t >= endMs) break;
   if (data.length < frame.length)
   {
    byte header[] = data;
    data = new byte[frame.length];
    System.arraycopy(header, 0, data, 0, 4);
   }
   try {in.readFully(data, 4, frame.length - 4);}
   catch (EOFException ex) {break;}
   if (t >= beginMs)
   {
    for (int done = 0; done < frame.length; )
    {
     int n = Math.min(frame.length - done, chunkSize - filled);
     System.arraycopy(data, done, chunk, filled, n);
     filled += n;
     done += n;
     if (filled == chunkSize)
     {
      out.write(chunk, 0, filled);
      filled = 0;
     }
    }
   }
   micros += frame.micros;
   MP3Tools.cutProgress.update(t);
  }
  out.write(chunk, 0, filled);
 }
}
