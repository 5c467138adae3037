import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import static org.junit.Assert.assertTrue;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: MP3Tools in MicroEmulator's Headless, in this JVM, with the phone's memory under
 * user.home (see pom.xml); commands go through MP3Tools.commandAction; MP3 bytes are made by hand.
 */
class Phone
{
 static final File MEMORY = new File(System.getProperty("user.home"), ".microemulator/filesystem");
 static MP3Tools midlet;

 /** Empties the memory but for /a/mobile/audio/ and /c/mobile/audio/ and starts the MIDlet where it doesn't run. */
 static MP3Tools start() throws Exception
 {
  delete(MEMORY);
  new File(MEMORY, "a/mobile/audio").mkdirs();
  new File(MEMORY, "c/mobile/audio").mkdirs();
  if (!(MIDletBridge.getCurrentMIDlet() instanceof MP3Tools))
   Headless.main(new String[] {"--impl", "org.microemu.cldc.file.FileSystem", "--rms", "memory", "--appclassloader", "system", "MP3Tools"});
  midlet = (MP3Tools) MIDletBridge.getCurrentMIDlet();
  MP3Tools.display = Display.getDisplay(midlet);
  settle();
  return midlet;
 }

 static void delete(File file)
 {
  File[] files = file.listFiles();
  for (int i = 0; files != null && i < files.length; i++) delete(files[i]);
  file.delete();
 }

 /** Shows the folder's list, as opening it would. */
 static void list(String folder) throws Exception
 {
  midlet.currentPath = folder;
  midlet.rebuildList();
  MP3Tools.display.setCurrent(MP3Tools.fileList);
  settle();
 }

 /** Runs r on the display's event thread, as the host runs commands, and waits for it. */
 static void serially(Runnable r) throws Exception
 {
  CountDownLatch done = new CountDownLatch(1);
  MP3Tools.display.callSerially(() -> {
   r.run();
   done.countDown();
  });
  assertTrue(done.await(10, TimeUnit.SECONDS));
 }

 /** Waits until the screens set so far are shown. */
 static void settle() throws Exception
 {
  serially(() -> {});
 }

 static Object field(Object owner, String name) throws Exception
 {
  Field field = owner.getClass().getDeclaredField(name);
  field.setAccessible(true);
  return field.get(owner);
 }

 /** Gives the command held in the MIDlet's field of that name to commandAction, from the current screen. */
 static void command(String name) throws Exception
 {
  Command command = (Command) field(midlet, name);
  Displayable screen = MP3Tools.display.getCurrent();
  RuntimeException[] thrown = {null};
  serially(() -> {
   try {midlet.commandAction(command, screen);}
   catch (RuntimeException ex) {thrown[0] = ex;}
  });
  if (MIDletBridge.getCurrentMIDlet() == midlet) settle();
  if (thrown[0] != null) throw thrown[0];
 }

 static int row(String name)
 {
  for (int i = 0; i < MP3Tools.fileList.size(); i++) if (MP3Tools.fileList.getString(i).equals(name)) return i;
  return -1;
 }

 static void select(String name)
 {
  MP3Tools.fileList.setSelectedIndex(row(name), true);
 }

 /** Picks a row of the menu on screen and presses its Ok. */
 static void choose(int index, String okCommand) throws Exception
 {
  ((List) MP3Tools.display.getCurrent()).setSelectedIndex(index, true);
  command(okCommand);
 }

 static Form form()
 {
  return (Form) MP3Tools.display.getCurrent();
 }

 static TextField field(int item)
 {
  return (TextField) form().get(item);
 }

 static String alert()
 {
  return ((Alert) MP3Tools.display.getCurrent()).getString();
 }

 static File file(String path)
 {
  return new File(MEMORY, path);
 }

 static byte[] read(String path) throws Exception
 {
  return Files.readAllBytes(file(path).toPath());
 }

 static void write(String path, byte[]... parts) throws Exception
 {
  FileOutputStream out = new FileOutputStream(file(path));
  for (byte[] part : parts) out.write(part);
  out.close();
 }

 static byte[] join(byte[]... parts) throws Exception
 {
  ByteArrayOutputStream out = new ByteArrayOutputStream();
  for (byte[] part : parts) out.write(part);
  return out.toByteArray();
 }

 /** A frame: header FF b1 b2 b3, then zeros up to length. */
 static byte[] frame(int b1, int b2, int b3, int length)
 {
  byte[] frame = new byte[length];
  frame[0] = (byte) 0xFF;
  frame[1] = (byte) b1;
  frame[2] = (byte) b2;
  frame[3] = (byte) b3;
  return frame;
 }

 /** count MPEG 1 Layer III frames, 128 kbit/s, 44.1 kHz: 417 bytes and 26.122 ms each, each marked with its index. */
 static byte[] frames(int count)
 {
  ByteArrayOutputStream out = new ByteArrayOutputStream();
  for (int i = 0; i < count; i++)
  {
   byte[] frame = frame(0xFB, 0x90, 0, 417);
   frame[4] = (byte) i;
   out.write(frame, 0, 417);
  }
  return out.toByteArray();
 }

 static byte[] v1(String title, String artist, String album)
 {
  byte[] tag = new byte[128];
  System.arraycopy("TAG".getBytes(), 0, tag, 0, 3);
  System.arraycopy(title.getBytes(), 0, tag, 3, title.length());
  System.arraycopy(artist.getBytes(), 0, tag, 33, artist.length());
  System.arraycopy(album.getBytes(), 0, tag, 63, album.length());
  return tag;
 }

 /** An ID3v2 tag of that major version; sizes syncsafe in the header, and in 2.4 frames too. */
 static byte[] v2(int version, byte[]... frames) throws Exception
 {
  byte[] body = join(frames);
  return join(new byte[] {'I', 'D', '3', (byte) version, 0, 0}, size(body.length, 7), body);
 }

 static byte[] textFrame(int version, String id, int encoding, byte[] text) throws Exception
 {
  return join(id.getBytes(), size(text.length + 1, version == 4 ? 7 : 8), new byte[] {0, 0, (byte) encoding}, text);
 }

 static byte[] size(int n, int bits)
 {
  byte[] size = new byte[4];
  for (int i = 0; i < 4; i++) size[i] = (byte) ((n >> ((3 - i) * bits)) & ((1 << bits) - 1));
  return size;
 }
}
