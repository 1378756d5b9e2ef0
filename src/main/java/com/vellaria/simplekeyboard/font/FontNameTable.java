/*
 * Reads the naming table of a TrueType font file and keeps its strings keyed by name ID. load
 * clears the earlier results, opens the file read-only, finds the name table through the table
 * directory and decodes each name record as UTF-16. A later record with the same ID replaces an
 * earlier one. The getters read from that map, and getPreferredName picks the full name over the
 * family name. Callers share one instance through getInstance, so each load replaces the names for
 * all of them.
 */
package com.vellaria.simplekeyboard.font;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class FontNameTable {

    private static class NameTableHeader {
        int format;
        int count;
        int stringOffset;
    }

    private static class TableDirectoryEntry {
        String tag;
        int checksum;
        int offset;
        int length;
    }

    private static class NameRecord {
        int platformId;
        int encodingId;
        int languageId;
        int nameId;
        int length;
        int offset;
    }

    public static FontNameTable instance;

    public static FontNameTable getInstance() {
        if(instance == null) {
            instance = new FontNameTable();
        }
        return instance;
    }

    /**
     * These are name IDs from the OpenType name table: 1 is the font family and 4 is the full font
     * name.
     */
    public static int FAMILY_NAME_ID = 1;
    public static int FULL_NAME_ID = 4;

    private Map<Integer, String> names = new HashMap<Integer, String>();

    public String getPreferredName() {
        if (names.containsKey(FULL_NAME_ID)) {
            return names.get(FULL_NAME_ID);
        } else if (names.containsKey(FAMILY_NAME_ID)) {
            return names.get(FAMILY_NAME_ID);
        }
        return null;
    }

    public String getName(int nameID) {
        if (names.containsKey(nameID)) {
            return names.get(nameID);
        }
        return null;
    }

    public Map<Integer, String> getNames() {
        // Returns the live map, so a later load clears and refills what callers hold.
        return names;
    }


    public void load(String ttfPath) throws IOException {
        names.clear();
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(ttfPath, "r");
            parseNameTable(raf);
        } finally {
            try {
                raf.close();
            } catch (Exception e) {
            }
        }
    }

    private void parseNameTable(RandomAccessFile raf) throws IOException {
        // The first four bytes are the sfnt version. Only 1.0 (0x00010000, used by TrueType
        // outlines) is accepted, so any other file leaves names empty.
        short majorVersion = raf.readShort();
        short minorVersion = raf.readShort();
        short numTables = raf.readShort();
        if(majorVersion !=1 || minorVersion !=0) {
            return;
        }
        // the table directory starts after the 12-byte offset table
        raf.seek(12);
        boolean nameTableFound = false;
        byte[] tagBytes = new byte[4];
        TableDirectoryEntry entry = new TableDirectoryEntry();
        // Each directory entry is 16 bytes: a four-byte tag, then the checksum, offset and length.
        // The loop stops at the name entry and leaves that entry's offset in entry.
        for (int i = 0; i < numTables; i++) {
            raf.read(tagBytes);
            entry.tag = new String(tagBytes);
            entry.checksum = raf.readInt();
            entry.offset = raf.readInt();
            entry.length = raf.readInt();
            if("name".equalsIgnoreCase(entry.tag)) {
                nameTableFound = true;
                break;
            }
            if(entry.tag == null || entry.tag.length() == 0) break;
        }
        if(!nameTableFound) return;
        // Table offsets are counted from the start of the file.
        raf.seek(entry.offset);
        NameTableHeader header = new NameTableHeader();
        header.format = raf.readShort();
        header.count = raf.readShort();
        header.stringOffset = raf.readShort();

        NameRecord record = new NameRecord();
        for (int i =0; i < header.count; i++) {
            record.platformId = raf.readShort();
            record.encodingId = raf.readShort();
            record.languageId = raf.readShort();
            record.nameId = raf.readShort();
            record.length = raf.readUnsignedShort();
            record.offset = raf.readUnsignedShort();
            // The next record's position is remembered because reading the string moves the file
            // pointer; the seek at the end of the loop returns to it.
            long position = raf.getFilePointer();
            byte[] bytes = new byte[record.length];
            // String offsets are relative to the string storage, which starts stringOffset bytes
            // into the table. For example, a table at 1000 with stringOffset 42 and a record
            // offset of 10 is read from byte 1052.
            raf.seek(entry.offset + record.offset + header.stringOffset);
            raf.read(bytes);
            Charset unicode = Charset.forName("utf-16");
            String name = new String(bytes, unicode);
            names.put(record.nameId, name);
            raf.seek(position);
        }
    }

    public String toString() {
        return names.toString();
    }
}
