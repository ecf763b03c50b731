/*
 * Static helpers: a linear membership test over int arrays used for the player's state and cue
 * tables, a non-empty string check, and splitting a digit string into one int per character.
 */
package app.player;

/**
 * 值工具
 */
public class ValueUtils {
    public static boolean isNotEmpty(final String value) {
        return (value != null && value.length() > 0);
    }


    /**
     * 把字符串分析成数字串，字符串只能包含数字和空格
     * @param value 数字字符串
     * @return 结果集
     */
    public static int[] parseDigits(final String value) {
        // Stays null for null or empty input; e.g. " 1 2 3" gives {1, 2, 3}.
        int[] nums=null;
        if(ValueUtils.isNotEmpty(value)){
            String numStr=value.trim();
            // Only spaces are removed inside; any other non-digit character makes parseInt throw
            // NumberFormatException.
            numStr=numStr.replace(" ","");
            int numCount=numStr.length();
            nums=new int[numCount];

            for (int i = 0; i < numCount; i++) {
                nums[i]= Integer.parseInt(numStr.substring(i,i+1));
            }
        }

        return nums;

    }

    /**
     * 检查值是否被包含在集合中
     * @param items 集合
     * @param value 值
     * @return 结果
     */
    public static boolean contains(int[] items, int value) {
        boolean hit=false;
        // Linear scan that stops at the first match; a null array throws.
        for(int item:items){
            if(value==item){
                hit=true;
                break;
            }
        }
        return hit;
    }

}
