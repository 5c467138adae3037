/*
 * Drives the MIDlet's Теги menu on a hand-built file: a version 2.3 ID3v2 tag, five audio frames
 * and an ID3v1 tag. The tests then check the file's bytes or the tags that ID3Tags reads back.
 * Before each test, the memory is emptied, the file is written again and its folder's list is
 * shown. Rows 0 and 1 edit ID3v1 and ID3v2, rows 2 and 3 delete them, and rows 4 and 5 copy ID3v1
 * into ID3v2 and back. The last two tests write their own tags and call readId3v2 directly.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/** The jobs of the Теги menu, then the ID3v2 reading rules that they rest on. */
public class TagsTest
{
 static final String PATH = "a/mobile/audio/t.mp3";
 byte[] oldV2;
 byte[] audio;
 byte[] oldV1;

 @Before
 public void start() throws Exception
 {
  Phone.start();
  oldV2 = Phone.v2(3, Phone.textFrame(3, "TIT2", 0, "Title2".getBytes()), Phone.textFrame(3, "TPE1", 0, "Artist2".getBytes()), Phone.textFrame(3, "TALB", 0, "Album2".getBytes()));
  audio = Phone.frames(5);
  oldV1 = Phone.v1("Title1", "Artist1", "Album1");
  Phone.write(PATH, oldV2, audio, oldV1);
  Phone.list("/a/mobile/audio/");
  // The file is 2275 bytes (a 62-byte ID3v2 tag, 2085 bytes of frames and a 128-byte ID3v1 tag),
  // so 300 is well below its size.
  Phone.midlet.chunkSize = 300;
 }

 /** Picks the Теги menu's row for t.mp3. */
 void tags(int row) throws Exception
 {
  Phone.select("t.mp3");
  Phone.command("tagsCommand");
  Phone.choose(row, "okTagsCommand");
 }

 /** Sets the editor's artist, title and album and saves them. */
 void save(String command, String artist, String title, String album) throws Exception
 {
  Phone.field(0).setString(artist);
  Phone.field(1).setString(title);
  Phone.field(2).setString(album);
  Phone.command(command);
 }

 ID3Tags readV2() throws Exception
 {
  ID3Tags tags = new ID3Tags();
  tags.readId3v2("/" + PATH);
  return tags;
 }

 byte[] afterV2() throws Exception
 {
  byte[] file = Phone.read(PATH);
  // id3v2Length is measured on the saved file, so the slice starts right after the rewritten tag,
  // whatever its new length.
  return Arrays.copyOfRange(file, ID3Tags.id3v2Length("/" + PATH), file.length);
 }

 static void assertTags(ID3Tags tags, String artist, String title, String album)
 {
  assertEquals(artist, tags.artist);
  assertEquals(title, tags.title);
  assertEquals(album, tags.album);
 }

 @Test
 public void editsId3v1() throws Exception
 {
  tags(0);
  assertEquals("Artist1", Phone.field(0).getString());
  assertEquals("Title1", Phone.field(1).getString());
  assertEquals("Album1", Phone.field(2).getString());
  save("saveId3v1Command", "New artist", "New title", "New album");
  assertEquals("Теги ID3v1 отредактированы!", Phone.alert());
  byte[] v1 = Phone.v1("New title", "New artist", "New album");
  // The saved tag's last byte, the genre, is 255, where Phone.v1 leaves 0.
  v1[127] = (byte) 255;
  assertArrayEquals(Phone.join(oldV2, audio, v1), Phone.read(PATH));
 }

 @Test
 public void editsId3v2InCyrillic() throws Exception
 {
  tags(1);
  assertEquals("Artist2", Phone.field(0).getString());
  save("saveId3v2Command", "Исполнитель", "Песня", "Альбом ё");
  assertEquals("Теги ID3v2 отредактированы!", Phone.alert());
  assertTags(readV2(), "Исполнитель", "Песня", "Альбом ё");
  assertArrayEquals(Phone.join(audio, oldV1), afterV2());
 }

 @Test
 public void deletesEachTagOrSaysThereIsNone() throws Exception
 {
  byte[][] left = {Phone.join(oldV2, audio), Phone.join(audio, oldV1)};
  for (int i = 0; i < 2; i++)
  {
   // The file is written again on each pass because the previous pass removed one of its tags.
   Phone.write(PATH, oldV2, audio, oldV1);
   tags(2 + i);
   assertArrayEquals(left[i], Phone.read(PATH));
   // Deleting with the same row a second time finds no tag and only shows an alert.
   tags(2 + i);
   assertEquals("Нет тегов ID3v" + (i + 1), Phone.alert());
  }
 }

 @Test
 public void copiesEachTagIntoTheOther() throws Exception
 {
  tags(4);
  assertTags(readV2(), "Artist1", "Title1", "Album1");
  // Row 4 rebuilds ID3v2 from the ID3v1 fields, while the audio and ID3v1 after it stay byte for
  // byte.
  assertArrayEquals(Phone.join(audio, oldV1), afterV2());
  Phone.write(PATH, oldV2, audio, oldV1);
  tags(5);
  byte[] v1 = Phone.v1("Title2", "Artist2", "Album2");
  v1[127] = (byte) 255;
  assertArrayEquals(Phone.join(oldV2, audio, v1), Phone.read(PATH));
 }

 @Test
 public void readsId3v24SyncsafeFrameSizes() throws Exception
 {
  // 200 is 0x000000C8 plain but 00 00 01 48 syncsafe: read plain, the next frame would be lost
  byte[] title = new byte[199];
  Arrays.fill(title, (byte) 'x');
  Phone.write(PATH, Phone.v2(4, Phone.textFrame(4, "TIT2", 0, title), Phone.textFrame(4, "TPE1", 0, "A".getBytes())), audio);
  assertTags(readV2(), "A", new String(title), "");
 }

 @Test
 public void readsEachTextEncoding() throws Exception
 {
  // The title is encoding 0, where 0xE9 gives é and the trailing 0 must be dropped. The artist is
  // UTF-16, and its byte order mark FE FF makes 04 01 and 04 36 big-endian, giving Ёж. The album
  // is UTF-8 (encoding 3).
  Phone.write(PATH, Phone.v2(3,
   Phone.textFrame(3, "TIT2", 0, new byte[] {'C', 'a', 'f', (byte) 0xE9, 0}),
   Phone.textFrame(3, "TPE1", 1, new byte[] {(byte) 0xFE, (byte) 0xFF, 0x04, 0x01, 0x04, 0x36}),
   Phone.textFrame(3, "TALB", 3, "Щи".getBytes("UTF-8"))), audio);
  assertTags(readV2(), "Ёж", "Café", "Щи");
 }
}
