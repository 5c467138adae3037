/*
 * Drives the MP3Tools midlet through the Phone helper: each test starts a fresh midlet in start(),
 * writes files under the roots /a/ and /c/, lists a folder, selects rows by name and fires
 * commands by their field names. The tests then check the files, list rows, icons, form texts and
 * alert messages that those commands leave behind. The static MP3Tools.fileList and
 * MP3Tools.display are read directly, so each check assumes the command has already finished on
 * the display.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The jobs of the browser, the file menu, settings, info and the glue list. */
public class BrowserTest
{
 /**
  * Replaced in startsOnTheDriveListAndExits, where exiting and starting again gives a new midlet.
  */
 MP3Tools midlet;

 @Before
 public void start() throws Exception
 {
  midlet = Phone.start();
 }

 @Test
 public void startsOnTheDriveListAndExits() throws Exception
 {
  Phone.command("exitCommand");
  // After exitCommand the bridge no longer holds this midlet as the current one.
  assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
  midlet = Phone.start();
  assertSame(MP3Tools.fileList, MP3Tools.display.getCurrent());
  assertEquals("MP3 Tools", MP3Tools.fileList.getTitle());
  // The copy is sorted so that the midlet's own entries keep the order their icons follow; each
  // root carries a leading "/", as PhoneFile.roots() builds it.
  String[] roots = midlet.entries.clone();
  Arrays.sort(roots);
  assertArrayEquals(new String[] {"/a/", "/c/"}, roots);
  assertSame(Phone.field(midlet, "diskIcon"), midlet.icons[1]);
 }

 @Test
 public void opensFoldersAndGoesBack() throws Exception
 {
  Phone.file("a/mobile/audio/sub").mkdir();
  Phone.write("a/mobile/audio/x.mp3", Phone.frames(1));
  // An ".mp3x" name, as the ID3 writers produce, gets audioTmpIcon; z.txt gets no icon, so its
  // slot is null.
  Phone.write("a/mobile/audio/y.mp3x", Phone.frames(1));
  Phone.write("a/mobile/audio/z.txt", new byte[1]);
  Phone.list("");
  String[] path = {"/a/", "mobile/", "audio/"};
  for (int i = 0; i < path.length; i++)
  {
   Phone.select(path[i]);
   Phone.command("openCommand");
  }
  assertEquals("/a/mobile/audio/", MP3Tools.fileList.getTitle());
  assertSame(Phone.field(midlet, "folderIcon"), midlet.icons[Phone.row("sub/")]);
  assertSame(Phone.field(midlet, "audioIcon"), midlet.icons[Phone.row("x.mp3")]);
  assertSame(Phone.field(midlet, "audioTmpIcon"), midlet.icons[Phone.row("y.mp3x")]);
  assertNull(midlet.icons[Phone.row("z.txt")]);
  Phone.command("backCommand");
  // Back from audio gives its parent folder; two more backs pass /a/ and reach the drive list,
  // titled "MP3 Tools".
  assertEquals("/a/mobile/", midlet.currentPath);
  Phone.command("backCommand");
  Phone.command("backCommand");
  assertEquals("MP3 Tools", MP3Tools.fileList.getTitle());
 }

 @Test
 public void deletesOnYesAndAlertsWhenTheFileIsGone() throws Exception
 {
  Phone.write("a/mobile/audio/x.mp3", Phone.frames(1));
  Phone.write("a/mobile/audio/y.mp3", Phone.frames(1));
  Phone.list("/a/mobile/audio/");
  Phone.select("x.mp3");
  Phone.command("fileMenuCommand");
  Phone.choose(0, "okFileCommand");
  Phone.command("yesCommand");
  assertFalse(Phone.file("a/mobile/audio/x.mp3").exists());
  // Row -1 means the deleted name is gone from the list.
  assertEquals(-1, Phone.row("x.mp3"));
  Phone.select("y.mp3");
  // The file vanishes behind the list, so the confirmed delete fails and raises the alert.
  Phone.file("a/mobile/audio/y.mp3").delete();
  Phone.command("fileMenuCommand");
  Phone.choose(0, "okFileCommand");
  Phone.command("yesCommand");
  assertEquals("Файл не удален!", Phone.alert());
 }

 @Test
 public void renamesTheFileAndItsRow() throws Exception
 {
  Phone.write("a/mobile/audio/x.mp3", Phone.frames(1));
  Phone.list("/a/mobile/audio/");
  Phone.select("x.mp3");
  Phone.command("fileMenuCommand");
  Phone.choose(1, "okFileCommand");
  ((TextBox) MP3Tools.display.getCurrent()).setString("песня.mp3");
  Phone.command("okRenameCommand");
  assertTrue(Phone.file("a/mobile/audio/песня.mp3").exists());
  assertFalse(Phone.file("a/mobile/audio/x.mp3").exists());
  assertEquals("песня.mp3", MP3Tools.fileList.getString(0));
 }

 @Test
 public void movesToBothAudioFoldersUnlessTheNameIsTaken() throws Exception
 {
  Phone.write("c/x.mp3", Phone.frames(2));
  Phone.write("c/y.mp3", Phone.frames(1));
  Phone.write("c/mobile/audio/y.mp3", Phone.frames(3));
  Phone.list("/c/");
  // A 100-byte chunk makes each move copy in several chunks.
  midlet.chunkSize = 100;
  Phone.select("x.mp3");
  Phone.command("fileMenuCommand");
  Phone.choose(2, "okFileCommand");
  // Choice 2 moves to /a/mobile/audio/ and choice 3 to /c/mobile/audio/; copyTo refuses a taken
  // name, so the target's 3 frames and the source stay.
  assertArrayEquals(Phone.frames(2), Phone.read("a/mobile/audio/x.mp3"));
  assertFalse(Phone.file("c/x.mp3").exists());
  assertEquals(-1, Phone.row("x.mp3"));
  Phone.select("y.mp3");
  Phone.command("fileMenuCommand");
  Phone.choose(3, "okFileCommand");
  assertEquals("Файл не перемещен в /c/mobile/audio/", Phone.alert());
  assertArrayEquals(Phone.frames(3), Phone.read("c/mobile/audio/y.mp3"));
  assertTrue(Phone.file("c/y.mp3").exists());
 }

 @Test
 public void showsTheProperties() throws Exception
 {
  // MPEG 2 Layer II, 160 kbit/s, 24 kHz, mono; after an ID3v2 tag and some junk
  Phone.write("a/mobile/audio/x.mp3", Phone.v2(3), new byte[] {1, 2}, Phone.frame(0xF5, 0xE4, 0xC0, 960), new byte[2000]);
  Phone.list("/a/mobile/audio/");
  Phone.select("x.mp3");
  Phone.command("fileMenuCommand");
  Phone.choose(4, "okFileCommand");
  // Header 0xF5 0xE4 0xC0 decodes as version bits 2, layer bits 2, bitrate index 14, giving 160 in
  // row 4, and rate index 1, giving 48000 >> 1 = 24000; the mode bits are 3, mono. The frame
  // length is 1152 / 8 * 1000 * 160 / 24000 = 960. MP3Info.read finds this header after the tag by
  // scanning past the 2 junk bytes.
  String[] expected = {"160 Кбит в сек.", "MPEG 2", "Layer II", "Моно", "2 Кб"};
  for (int i = 0; i < expected.length; i++) assertEquals(expected[i], ((StringItem) Phone.form().get(i)).getText());
 }

 @Test
 public void savesSettingsForTheNextStart() throws Exception
 {
  Phone.list("/a/mobile/audio/");
  Phone.command("settingsCommand");
  ((ChoiceGroup) Phone.form().get(0)).setSelectedIndex(3, true);
  // Field 1 holds the chunk size; an empty one makes the save throw NumberFormatException, which
  // the test expects.
  Phone.field(1).setString("4096");
  Phone.command("saveSettingsCommand");
  Phone.command("settingsCommand");
  Phone.field(1).setString("");
  try
  {
   Phone.command("saveSettingsCommand");
   fail();
  }
  catch (NumberFormatException expected) {}
  // A new midlet reads the saved settings in startApp: chunk size 4096 and model 3 from choice
  // index 3.
  MP3Tools restarted = new MP3Tools();
  restarted.startApp();
  assertEquals(4096, restarted.chunkSize);
  assertEquals(3, restarted.modelData[0]);
 }

 @Test
 public void showsTheInfoForm() throws Exception
 {
  Phone.list("");
  Phone.command("infoCommand");
  assertEquals("Информация", Phone.form().getTitle());
  assertEquals(4, Phone.form().size());
 }

 @Test
 public void gluesTheListInItsOrder() throws Exception
 {
  Phone.file("a/mobile/audio/sub").mkdir();
  Phone.write("a/mobile/audio/x.mp3", Phone.frames(2));
  Phone.write("a/mobile/audio/y.mp3", Phone.frames(3));
  Phone.list("/a/mobile/audio/");
  midlet.chunkSize = 1000;
  // The folder is not added, so the list holds y, x, y; removing index 2 leaves y then x, the
  // order glue.mp3 must hold.
  String[] added = {"y.mp3", "sub/", "x.mp3", "y.mp3"};
  for (int i = 0; i < added.length; i++)
  {
   Phone.select(added[i]);
   Phone.command("addToGlueCommand");
  }
  Phone.command("glueListCommand");
  List glue = (List) MP3Tools.display.getCurrent();
  assertEquals(3, glue.size());
  glue.setSelectedIndex(2, true);
  Phone.command("removeFromGlueCommand");
  Phone.command("glueCommand");
  assertArrayEquals(Phone.join(Phone.frames(3), Phone.frames(2)), Phone.read("a/mobile/audio/glue.mp3"));
  assertTrue(Phone.row("glue.mp3") >= 0);
  assertEquals("Файлы склеены в /a/mobile/audio/glue.mp3", Phone.alert());
  Phone.command("clearGlueCommand");
  // Clearing empties the same List object that was shown earlier.
  assertEquals(0, glue.size());
 }
}
