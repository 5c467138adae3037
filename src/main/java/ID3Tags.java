import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;

/**
 * ID3 tags: ID3v1 in a file's last 128 bytes, ID3v2 at its start. The writers write path + "x";
 * MP3Tools then deletes path and gives the "x" file its name.
 */
public class ID3Tags
{
 /** artist, album and title; "" where the tag has no such field */
 public String artist = "";
 public String album = "";
 public String title = "";

 /** Reads the ID3v1 tag. */
 public void readId3v1(String path)
 {
  byte tag[] = v1(path);
  if (tag == null) return;
  title = text(new String(tag, 3, 30));
  artist = text(new String(tag, 33, 30));
  album = text(new String(tag, 63, 30));
 }

 /** Reads TIT2, TPE1 and TALB from an ID3v2.3 or ID3v2.4 tag. */
 public void readId3v2(String path)
 {
  int size = id3v2Length(path);
  if (size == 0) return;
  try
  {
   DataInputStream in = Connector.openDataInputStream("file://" + path);
   byte tag[] = new byte[size];
   in.readFully(tag);
   in.close();
   // frame sizes are plain numbers in 2.3 and syncsafe in 2.4; padding starts with a zero byte
   int pos = 10;
   while (pos + 10 <= size && tag[pos] != 0)
   {
    String id = new String(tag, pos, 4);
    int length = number(tag, pos + 4, tag[3] == 4 ? 7 : 8);
    if (id.equals("TIT2")) title = frameText(tag, pos + 10, length);
    if (id.equals("TPE1")) artist = frameText(tag, pos + 10, length);
    if (id.equals("TALB")) album = frameText(tag, pos + 10, length);
    pos += 10 + length;
   }
  }
  catch (Exception ex) {System.out.println("" + ex);}
 }

 /** Writes path + "x": the file without its old ID3v1 tag, then a new one holding title, artist and album. */
 public void writeId3v1(String path, int chunkSize)
 {
  byte tag[] = new byte[128];
  put("TAG", tag, 0, 3);
  put(title, tag, 3, 30);
  put(artist, tag, 33, 30);
  put(album, tag, 63, 30);
  tag[127] = (byte) 255; // no genre
  write(path, new byte[0], 0, hasId3v1(path) ? 128 : 0, tag, chunkSize);
 }

 /** Writes path + "x": a new ID3v2.3 tag holding title, artist and album, then the file without its old one. */
 public void writeId3v2(String path, int chunkSize)
 {
  ByteArrayOutputStream frames = new ByteArrayOutputStream();
  frame(frames, "TIT2", title);
  frame(frames, "TPE1", artist);
  frame(frames, "TALB", album);
  ByteArrayOutputStream tag = new ByteArrayOutputStream();
  tag.write('I');
  tag.write('D');
  tag.write('3');
  tag.write(3);
  tag.write(0);
  tag.write(0);
  number(tag, frames.size(), 7);
  tag.write(frames.toByteArray(), 0, frames.size());
  int old = id3v2Length(path);
  write(path, tag.toByteArray(), old, old, new byte[0], chunkSize);
 }

 /** The file ends in an ID3v1 tag. */
 public static boolean hasId3v1(String path)
 {
  return v1(path) != null;
 }

 /** The file starts with an ID3v2 tag. */
 public static boolean hasId3v2(String path)
 {
  return id3v2Length(path) > 0;
 }

 /** The length of the whole ID3v2 tag: header, syncsafe size and any footer; 0 where there is none. */
 public static int id3v2Length(String path)
 {
  try
  {
   DataInputStream in = Connector.openDataInputStream("file://" + path);
   byte header[] = new byte[10];
   in.readFully(header);
   in.close();
   if (new String(header, 0, 3).equals("ID3")) return 10 + number(header, 6, 7) + ((header[5] & 0x10) != 0 ? 10 : 0);
  }
  catch (Exception ex) {System.out.println("" + ex);}
  return 0;
 }

 /** Writes path + "x" holding the file's (size - removed) bytes from offset on. */
 public static void stripTag(String path, int offset, int removed, int chunkSize)
 {
  write(path, new byte[0], offset, removed, new byte[0], chunkSize);
 }

 /** Writes path + "x": head, the file's (size - removed) bytes from offset on, then tail. */
 private static void write(String path, byte head[], int offset, int removed, byte tail[], int chunkSize)
 {
  try
  {
   long size = new PhoneFile(path).size();
   DataInputStream in = Connector.openDataInputStream("file://" + path);
   in.skipBytes(offset);
   OutputStream out = Glue.create(path + "x");
   out.write(head);
   Glue.copy(in, out, size - removed, chunkSize);
   out.write(tail);
   out.close();
   in.close();
  }
  catch (Exception ex) {System.out.println("" + ex);}
 }

 /** The last 128 bytes when they are an ID3v1 tag, else null. */
 private static byte[] v1(String path)
 {
  try
  {
   long size = new PhoneFile(path).size();
   if (size < 128) return null;
   DataInputStream in = Connector.openDataInputStream("file://" + path);
   in.skipBytes((int) (size - 128));
   byte tag[] = new byte[128];
   in.readFully(tag);
   in.close();
   if (new String(tag, 0, 3).equals("TAG")) return tag;
  }
  catch (Exception ex) {System.out.println("" + ex);}
  return null;
 }

 /** A text frame's value: encoding 0 ISO-8859-1, 3 UTF-8, else UTF-16 after its byte order mark. */
 private static String frameText(byte frame[], int off, int length) throws IOException
 {
  if (frame[off] == 3) return text(new String(frame, off + 1, length - 1, "UTF-8"));
  StringBuffer s = new StringBuffer();
  if (frame[off] == 0) for (int i = 1; i < length; i++) s.append((char) (frame[off + i] & 0xFF));
  else
  {
   int little = (frame[off + 1] == (byte) 0xFF) ? 1 : 0;
   for (int i = 3; i + 1 < length; i += 2) s.append((char) (((frame[off + i + little] & 0xFF) << 8) | (frame[off + i + 1 - little] & 0xFF)));
  }
  return text(s.toString());
 }

 /** The text without its trailing NULs and spaces. */
 private static String text(String s)
 {
  int end = s.length();
  while (end > 0 && (s.charAt(end - 1) == 0 || s.charAt(end - 1) == ' ')) end--;
  return s.substring(0, end);
 }

 /** Puts at most max bytes of s at off. */
 private static void put(String s, byte tag[], int off, int max)
 {
  byte bytes[] = s.getBytes();
  System.arraycopy(bytes, 0, tag, off, Math.min(max, bytes.length));
 }

 /** An ID3v2.3 text frame: UTF-16, little-endian after its byte order mark. */
 private static void frame(ByteArrayOutputStream out, String id, String text)
 {
  out.write(id.getBytes(), 0, 4);
  number(out, 3 + 2 * text.length(), 8);
  out.write(0);
  out.write(0);
  out.write(1);
  out.write(0xFF);
  out.write(0xFE);
  for (int i = 0; i < text.length(); i++)
  {
   out.write(text.charAt(i) & 0xFF);
   out.write(text.charAt(i) >> 8);
  }
 }

 /** A 4-byte big-endian number of bits bits a byte: 8 plain, 7 syncsafe. */
 private static int number(byte buf[], int off, int bits)
 {
  int n = 0;
  for (int i = 0; i < 4; i++) n = (n << bits) | (buf[off + i] & ((1 << bits) - 1));
  return n;
 }

 private static void number(ByteArrayOutputStream out, int n, int bits)
 {
  for (int i = 3; i >= 0; i--) out.write((n >> (i * bits)) & ((1 << bits) - 1));
 }
}
