/*
 * Decodes license keys and describes them. parse turns a 35-character key into an LO holding a
 * type value with the version in its low bits, feature flags, and packed start and end dates.
 * toDate unpacks a date, and LO.toString renders a readable summary using the string constants and
 * FLAG masks.
 */
package se.belbezo.ecolego.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class M {
   
    public static final String INDIVIDUAL = "individual";
    public static final String INSTITUTE = "institute";
    public static final String COMMERCIAL = "commercial";
    public static final String ACADEMIC = "academic";
    public static final String PERPETUAL = "perpetual";
    public static final String RENT = "rent";
    public static final String ODE = "ode";
    public static final String SENSITIVITY = "sensitivity";
    public static final String TRANSPORT = "transport";
    public static final String PARAMETER_DB ="parameterdb";
    public static final String NUCLIDE_DB ="nuclidedb";
    public static final String START="start:";
    public static final String END="end:";
    public static final String VERSION="version:";

    
    
    /**
     * In toString, masks for bits 5 to 7 test the type value and masks for bits 0 to 4 test the
     * feature flags. Bits 5 to 7 stay clear of the four version bits read by version().
     */
    public static int FLAG_COMMERCIAL = 1<<5;
    public static int FLAG_INDIVIDUAL = 1<<6;
    public static int FLAG_PERPETUAL = 1<<7;
    public static int FLAG_ODE = 1<<0;
    public static int FLAG_SENSITIVITY = 1<<1;
    public static int FLAG_TRANSPORT = 1<<2;
    public static int FLAG_RADIONUCLIDE_DB = 1<<3;
    public static int FLAG_PARAMETER_DB = 1<<4;
    
    
    public static class LO{

        private final int type;
        private final int flags;
        private final int start;
        private final int end;
        
        public int flags(){
            return flags;
        }
        
        /**
         * Example: a type of 0x65 gives version 5. In toString the same value reads as commercial
         * (0x20 set), individual (0x40 set) and rent (0x80 clear).
         */
        public int version(){
            return type&0x000f;
        }
        
        public boolean isFlag(int mask){
            return is(flags, mask);
        }
        
        public boolean isType(int mask){
            return is(type, mask);
        }
        
        /**
         * True only when every bit of the mask is set. Flags 0b101 pass mask 0b001 but fail mask
         * 0b011, and a mask of 0 always passes.
         */
        public static boolean is(int flags,int mask){
            int masked = flags&mask;
            return masked==mask;
        }
        
        public LO(int type, int flags, short start, short end) {
            this.type = type;
            this.flags = flags;
            this.start = start;
            this.end = end;
        }

        public int end() {
            return end;
        }
        
        
        @Override
        public String toString() {
            StringBuilder buffer = new StringBuilder();
            buffer.append(VERSION).append(version()).append(" ");
            if(is(type, FLAG_INDIVIDUAL)){
                buffer.append(INDIVIDUAL);
            }else{
                buffer.append(INSTITUTE);
            }
            buffer.append(" ");
            if(is(type, FLAG_COMMERCIAL)){
                buffer.append(COMMERCIAL);
            }else{
                buffer.append(ACADEMIC);
            }
            buffer.append(" ");
            if(is(type, FLAG_PERPETUAL)){
                buffer.append(PERPETUAL);
            }else{
                buffer.append(RENT);
            }
            buffer.append(" ");
            if(is(flags, FLAG_ODE)){
                buffer.append(ODE).append(" ");
            }
            if(is(flags, FLAG_SENSITIVITY)){
                buffer.append(SENSITIVITY).append(" ");
            }
            if(is(flags, FLAG_PARAMETER_DB)){
                buffer.append(PARAMETER_DB).append(" ");
            }
            if(is(flags, FLAG_RADIONUCLIDE_DB)){
                buffer.append(NUCLIDE_DB).append(" ");
            }
            if(is(flags, FLAG_TRANSPORT)){
                buffer.append(TRANSPORT).append(" ");
            }
            buffer.append(START).append(format(toDate(start))).append(" ");
            buffer.append(END).append(format(toDate(end)));
            return buffer.toString();
        }
    }
    
    /**
     * The year is stored from bit 9 up, the month in bits 5 to 8 and the day in the low 5 bits.
     * For example, packed 101 gives year 0, month 3 and day 5, passed as Date(100, 3, 5). Date
     * counts years from 1900 and months from zero.
     */
    public static Date toDate(int packed) {
        int year = packed>>9;
        int month = (packed>>5)&0x000f;
        int day = packed&0x001f;
        
        return new Date(year+100, month, day);
    }

   


    public static LO parse(String text){
        if(text==null){
            return null;
        }
        // A key is six groups of five characters with one separator after each of the first five
        // groups, 35 characters in all.
        if(text.length()!=35){
            return null;
        }
        
        char[] scrambled = new char[30];
        int pos = 0;
        for(int i=0;i<6;i++){
            for(int j=0;j<5;j++){
                scrambled[i*5+j] = text.charAt(pos++);
                
            }
            // The separator character is skipped without checking what it is.
            if(i<5){
                //intermediate dash
                pos++;
            }
        }
        
        int[] order = new int[]{25, 26, 1, 21, 8, 4, 9, 27, 28, 17, 5, 14, 13, 3, 0, 6, 18, 23, 20, 10, 29, 12, 19, 16, 2, 7, 15, 22, 24, 11};
        char[] unscrambled = new char[30];
        // Reorders the 30 collected characters by index; each input position is used exactly once.
        for(int i=0;i<30;i++){
            unscrambled[i]=scrambled[order[i]];    
        }
        int[] numbers = new int[6];
        for(int i=0;i<6;i++){
            String chunk = new StringBuilder().append(unscrambled[i*5]).append(unscrambled[i*5+1]).append(unscrambled[i*5+2]).append(unscrambled[i*5+3]).append(unscrambled[i*5+4]).toString();
            try {
                // Each group is read as a base-36 number. The largest five-character value,
                // 60466175, fits in an int. A character outside 0-9 and a-z makes the key invalid.
                numbers[i]= Integer.parseInt(chunk.toLowerCase(),36);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }   
        }
        // Each number is reduced modulo its own divisor. The key is accepted only if the version
        // and flags are at most 255, both years pass the checks below, the start is not after the
        // end, and both check values equal their fixed constants.
        int version = numbers[0]%1667;
        int flags = numbers[1]%1669;
        int start = numbers[2]%33751;
        int end = numbers[3]%34183;
        
        int check1 = numbers[4]%33751;
        int check2 = numbers[5]%34183;
        
        if(version>255){
            return null;
        }
        if(flags>255){
            return null;
        }
        // getYear counts from 1900, so the year limits below are offsets from 1900.
        int startYear = toDate(start).getYear();
        int endYear = toDate(end).getYear();
        if(startYear<112 || endYear<112){
            return null;
        }
        if(startYear>endYear){
            return null;
        }
        if(check1!=57 || check2!=303){
            return null;
        }
        
        
        return new LO(version, flags, (short) start, (short)end);
    }
    public static String format(Date date) {
        // A fresh formatter is created on every call, so no SimpleDateFormat instance is shared
        // between threads.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }


  
}
