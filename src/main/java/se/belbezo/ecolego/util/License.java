/*
 * Decodes and validates license keys and formats what they contain. parse reads a 35-character key
 * as six five-character groups and reads each group as a base-36 number. It then reduces each
 * number by its own modulus into a field and returns an Info only when the range, date and
 * check-field tests all pass; otherwise it returns null. Info holds the kind, the feature flags
 * and the start and end dates as packed integers. toDate unpacks a date, and toString and format
 * render an Info as text.
 */
package se.belbezo.ecolego.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class License {
    public static final String INDIVIDUAL = "individual";
    public static final String INSTITUTE = "institute";
    public static final String COMMERCIAL = "commercial";
    public static final String ACADEMIC = "academic";
    public static final String PERPETUAL = "perpetual";
    public static final String RENT = "rent";
    public static final String ODE = "ode";
    public static final String SENSITIVITY = "sensitivity";
    public static final String TRANSPORT = "transport";
    public static final String PARAMETER_DB = "parameterdb";
    public static final String NUCLIDE_DB = "nuclidedb";
    public static final String START = "start:";
    public static final String END = "end:";
    public static final String VERSION = "version:";
    
    /**
     * Bit masks tested with Info.is. The low five bits are feature bits checked against flags, and
     * the three above them are licence-type bits checked against kind.
     */
    public static int FLAG_COMMERCIAL = 1 << 5;
    public static int FLAG_INDIVIDUAL = 1 << 6;
    public static int FLAG_PERPETUAL = 1 << 7;
    public static int FLAG_ODE = 1 << 0;
    public static int FLAG_SENSITIVITY = 1 << 1;
    public static int FLAG_TRANSPORT = 1 << 2;
    public static int FLAG_RADIONUCLIDE_DB = 1 << 3;
    public static int FLAG_PARAMETER_DB = 1 << 4;
    
    /**
     * Simple class for information from license-key
     * decoded by License.parse(String).
     */ 
    public static class Info {
        private final int kind;
        private final int flags;
        private final int start;
        private final int end;

        public int getFlags() {
            return flags;
        }

        /**
         * The version of the type of this license.
         */
        public int getVersion() {
            // The low four bits of kind; for example, a kind of 0xA3 gives 3.
            return kind & 15;
        }

        public boolean isFlag(int q) {
            return is(flags, q);
        }
        
        public boolean isType(int q) {
            return is(kind, q);
        }

        /**
         * True only when every bit of q is also set in f, and extra bits in f are ignored; a q of
         * 0 is always true. For example, is(0b0110, 0b0100) is true, but is(0b0100, 0b0110) is
         * false.
         */
        public static boolean is(int f, int q) {
            int n = f & q;
            return n == q;
        }

        /**
         * start and end are packed dates in the layout that toDate reads.
         */
        public Info(int kind, int flags, short start, short end) {
            this.kind = kind;
            this.flags = flags;
            this.start = start;
            this.end = end;
        }

        public int getEnd() {
            return end;
        }

        public int getStart() {
            return start;
        }
        
        /**
         * Writes "version:" and the version number, then one word from each pair (individual or
         * institute, commercial or academic, perpetual or rent). It then adds the name of each set
         * feature, and finally the start and end dates as yyyy-MM-dd.
         */
        public String toString(){
            StringBuilder buffer = new StringBuilder();
            buffer.append(VERSION).append(getVersion()).append(" ");
            if (is(kind, FLAG_INDIVIDUAL)){
                buffer.append(INDIVIDUAL);
            }
            else {
                buffer.append(INSTITUTE);
            }
            buffer.append(" ");
            if (is(kind, FLAG_COMMERCIAL)){
                buffer.append(COMMERCIAL);
            }
            else {
                buffer.append(ACADEMIC);
            }
            buffer.append(" ");

            if (is(kind, FLAG_PERPETUAL)){
                buffer.append(PERPETUAL);
            }
            else {
                buffer.append(RENT);
            }
            buffer.append(" ");
            if (is(flags, FLAG_ODE)){
                buffer.append(ODE).append(" ");
            }
            if (is(flags, FLAG_SENSITIVITY)){
                buffer.append(SENSITIVITY).append(" ");
            }
            if (is(flags, FLAG_PARAMETER_DB)){
                buffer.append(PARAMETER_DB).append(" ");
            }
            if (is(flags, FLAG_RADIONUCLIDE_DB)){
                buffer.append(NUCLIDE_DB).append(" ");
            }
            if (is(flags, FLAG_TRANSPORT)){
                buffer.append(TRANSPORT).append(" ");
            }
            
            buffer.append(START).append(format(toDate(start))).append(" ");
            buffer.append(END).append(format(toDate(end))); 
            return buffer.toString();
        }
    }

    /**
     * Unpacks a date: the day is in the low five bits, the month in the next four, and the years
     * after 2000 in the bits above those. The Date(year, month, day) constructor counts years from
     * 1900 and months from 0, so 6255 gives y 12, m 3, d 15, which is April 15, 2012. Months or
     * days out of range roll over into later dates.
     */
    public static Date toDate(int i) {
        int y = i >> 9;
        int m = (i >> 5) & 0xF;
        int d = i & 0x1F;
        return new Date(y + 100, m, d);
    }
    
    public static Info parse(String key) {
        // Six five-character groups plus five single separators make 35 characters; the separators
        // are skipped and never checked.
        if (key == null || key.length() != 35) {
            return null;
        }
        // Six groups of five characters, separated by one character each
        char[] chars = new char[30];
        int index = 0;
        for (int i = 0; i < 6; i++) {

            for (int j = 0; j < 5; j++) {
                chars[i * 5 + j] = key.charAt(index++);
            }
            if (i < 5)
                index++;
        }
        // Order in which the key characters are read (placeholder values)
        int[] order = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27,
                   28, 29};

        char[] shuffled = new char[30];
        // shuffled[i] takes the character at position order[i], so order decides which key
        // characters form each group.
        for (int i = 0; i < 30; i++) {
            shuffled[i] = chars[order[i]];
        }
        int[] member = new int[6];

        for (int i = 0; i < 6; ++i) {
            String chunk = "" + shuffled[i * 5] + shuffled[i * 5 + 1] + shuffled[i * 5 + 2] + shuffled[i * 5 + 3] + shuffled[i * 5 + 4];
            try {
                // Each group is parsed in base 36, so digits and letters of either case are
                // accepted, and the largest value, 36^5 - 1, fits in an int. If any group fails to
                // parse, the whole key is rejected.
                member[i] = Integer.parseInt(chunk.toLowerCase(), 36);
            }
            catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        // Each field is its group's value modulo a fixed number.
        int version = member[0] % 1667;
        int flags = member[1] % 1669;
        int start = member[2] % 33751;
        int end = member[3] % 34183;
        int ss1 = member[4] % 33751;
        int ss2 = member[5] % 34183;

        // version and flags must each fit in eight bits.
        if (version > 255 || flags > 255) {
            return null;
        }
        // getYear counts from 1900 and toDate adds 100, so both years must be 2012 or later, and
        // the start year must not be after the end year.
        int startYear = toDate(start).getYear();
        int endYear = toDate(end).getYear();
        if (startYear >= 112 && endYear >= 112 && startYear <= endYear){
            // Both check fields must equal these exact values for the key to be accepted.
            if (ss1 == 57 && ss2 == 303){
                return new Info(version, flags, (short) start, (short) end);
            }
        }
        return null;
    }
    
    public static String format(Date date){
        // A new SimpleDateFormat is created on each call, so calls never share a formatter.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }
}
