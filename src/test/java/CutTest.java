import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

/** The jobs of the player and the cutters, then the frame rules that the cut rests on. */
public class CutTest
{
 static final String FOLDER = "a/mobile/audio/";
 MP3Tools midlet;
 byte[] audio = Phone.frames(100);

 @Before
 public void start() throws Exception
 {
  midlet = Phone.start();
  Phone.write(FOLDER + "x.mp3", Phone.v2(3), audio, Phone.v1("t", "a", "b"));
  Phone.list("/" + FOLDER);
  midlet.chunkSize = 1000;
 }

 /** Opens x.mp3 in the player and marks start and end at once. */
 PlayerScreen play() throws Exception
 {
  Phone.select("x.mp3");
  Phone.command("openCommand");
  PlayerScreen player = (PlayerScreen) MP3Tools.display.getCurrent();
  // the null speaker plays at once, but its media time may start late
  Player media = (Player) Phone.field(player, "player");
  for (int i = 0; i < 500 && media.getMediaTime() <= 0; i++) Thread.sleep(10);
  Phone.serially(() -> {
   player.keyPressed(PlayerScreen.KEY_NUM1);
   player.keyPressed(PlayerScreen.KEY_NUM3);
  });
  return player;
 }

 /** Fills the cut form and cuts, then waits for the cutter. */
 void cut(boolean frames, int startMs, int endMs) throws Exception
 {
  ((ChoiceGroup) Phone.form().get(0)).setSelectedIndex(0, frames);
  Phone.field(2).setString("" + startMs);
  Phone.field(3).setString("" + endMs);
  Phone.command("cutCommand");
  ((Thread) Phone.field(midlet, frames ? "frameCutter" : "sliceCutter")).join();
  Phone.settle();
 }

 /** Cuts FOLDER + name from beginMs to endMs with FrameCutter, as cutCommand starts it. */
 static void frameCut(String name, int beginMs, int endMs) throws Exception
 {
  MP3Tools.cutProgress = new CutProgress(endMs);
  FrameCutter cutter = new FrameCutter();
  cutter.startCut("/" + FOLDER + name, beginMs, endMs, 100);
  cutter.join();
  Phone.settle();
 }

 @Test
 public void playsAndMarksStartAndEnd() throws Exception
 {
  PlayerScreen player = play();
  assertEquals("x.mp3", player.getTitle());
  // the null speaker plays at once: the media time is past the start
  assertTrue(player.startMark > 0);
  assertTrue(player.endMark >= player.startMark);
  Phone.command("cancelCutCommand");
  assertSame(MP3Tools.fileList, MP3Tools.display.getCurrent());
  // Нарезать from the list with no file open: the form, with no marks
  Phone.command("cutMenuCommand");
  assertEquals("0", Phone.field(2).getString());
 }

 @Test
 public void opensTheCutFormWithTheBitrateAndMarks() throws Exception
 {
  PlayerScreen player = play();
  Phone.command("cutMenuCommand");
  assertEquals("Нарезчик", Phone.form().getTitle());
  assertTrue(((ChoiceGroup) Phone.form().get(0)).isSelected(0));
  assertEquals("128", Phone.field(1).getString());
  assertEquals("" + player.startMark, Phone.field(2).getString());
  assertEquals("" + player.endMark, Phone.field(3).getString());
 }

 @Test
 public void cutsWholeFramesFromStartToEnd() throws Exception
 {
  play();
  Phone.command("cutMenuCommand");
  cut(true, 1000, 2000);
  // frames 39 (1018.8 ms) to 76 (1985.3 ms)
  assertArrayEquals(Arrays.copyOfRange(audio, 39 * 417, 77 * 417), Phone.read(FOLDER + "x_cut.mp3"));
  assertEquals(Phone.row("x.mp3") + 1, Phone.row("x_cut.mp3"));
  assertEquals("Файл нарезан", Phone.alert());
 }

 @Test
 public void cutsBytesFromTheBitrate() throws Exception
 {
  // model 2 skips to the start and plays from the file's stream, model 0 reads
  for (byte model = 0; model <= 2; model += 2)
  {
   midlet.modelData[0] = model;
   play();
   Phone.command("cutMenuCommand");
   cut(false, 1000, 2000);
   // 1000 ms and 2000 ms at 128 kbit/s: bytes 16000 to 32000
   assertArrayEquals(Arrays.copyOfRange(Phone.read(FOLDER + "x.mp3"), 16000, 32000), Phone.read(FOLDER + "x_cut.mp3"));
   assertEquals("Файл нарезан", Phone.alert());
  }
 }

 @Test
 public void cancelStopsEitherCut() throws Exception
 {
  Phone.write(FOLDER + "big.mp3", Phone.frames(20000));
  Phone.list("/" + FOLDER);
  String[] stops = {"stopFrameCutCommand", "stopCutCommand"};
  for (int i = 0; i < 2; i++)
  {
   play();
   Phone.select("big.mp3");
   Phone.command("cutMenuCommand");
   ((ChoiceGroup) Phone.form().get(0)).setSelectedIndex(0, i == 0);
   Phone.field(3).setString("600000");
   midlet.chunkSize = 10;
   Phone.command("cutCommand");
   Thread cutter = (Thread) Phone.field(midlet, i == 0 ? "frameCutter" : "sliceCutter");
   Phone.command(stops[i]);
   cutter.join();
   Phone.settle();
   assertSame(MP3Tools.fileList, MP3Tools.display.getCurrent());
   assertTrue(Phone.read(FOLDER + "big_cut.mp3").length < 20000 * 417);
  }
 }

 @Test
 public void stepsByMpeg2And25FrameLengthsDurationsAndPadding() throws Exception
 {
  // MPEG 2 Layer III 64 kbit/s 22.05 kHz: 208 bytes, 209 padded, 26.122 ms;
  // MPEG 2.5 Layer III 8 kbit/s 8 kHz: 72 bytes, 72 ms
  ByteArrayOutputStream file = new ByteArrayOutputStream();
  byte[][] frames = new byte[10][];
  for (int i = 0; i < 10; i++)
  {
   frames[i] = i < 5 ? Phone.frame(0xF3, 0x80 | (i % 2) << 1, 0, 208 + i % 2) : Phone.frame(0xE3, 0x18, 0, 72);
   frames[i][4] = (byte) i;
   file.write(frames[i]);
  }
  Phone.write(FOLDER + "v.mp3", file.toByteArray());
  // frame 4 starts at 104.5 ms, frames 5, 6 and 7 at 130.6, 202.6 and 274.6 ms, frame 8 at 346.6 ms
  frameCut("v.mp3", 100, 300);
  assertArrayEquals(Phone.join(frames[4], frames[5], frames[6], frames[7]), Phone.read(FOLDER + "v_cut.mp3"));
 }

 @Test
 public void cutsAVbrFileUpToItsId3v1Tag() throws Exception
 {
  // MPEG 1 Layer III at 44.1 kHz: 320 kbit/s 1044 bytes, 64 kbit/s 208 bytes, 128 kbit/s 417 bytes
  byte[] frames = Phone.join(Phone.frame(0xFB, 0xE0, 0, 1044), Phone.frame(0xFB, 0x50, 0, 208), Phone.frame(0xFB, 0x90, 0, 417));
  Phone.write(FOLDER + "v.mp3", Phone.v2(3), frames, Phone.v1("t", "a", "b"));
  frameCut("v.mp3", 0, 100000);
  assertArrayEquals(frames, Phone.read(FOLDER + "v_cut.mp3"));
 }

 @Test
 public void alertsWhenTheCutFails() throws Exception
 {
  frameCut("gone.mp3", 0, 0);
  assertEquals("Файл не нарезан", Phone.alert());
 }
}
