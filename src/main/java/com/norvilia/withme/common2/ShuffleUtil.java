/*
 * Produces a random arrangement of the indexes 0 to len-1 and returns an empty array for a len of
 * 0 or less. Up to 2000 it builds a true permutation; above that it uses a cheaper draw.
 */
package com.norvilia.withme.common2;

import java.util.Random;

public class ShuffleUtil {

    /**
     * 返回打散数组
     */
    public static int[] randomPermutation(int len) {
        if(len <= 0) {
            return new int[0];
        }
        int[] arr = new int[len];
        Random rand = new Random();
        
        // Each slot takes a random index and is redrawn only when it equals one of the previous up
        // to 10 values. The i-- undoes the loop's i++, so the same slot is filled again. Equal
        // values further apart can remain.
        if(len > 2000) {
            // 数量较大时只避免与前10个值重复
            int end = arr.length;
            for(int i = 0; i < end; i++) {
                int idx = (i + rand.nextInt(end)) % end;
                arr[i] = idx;
                int minRowsToCheck = Math.min(10, i);
                boolean rerand = false;
                for(int j = 1; !rerand && j <= minRowsToCheck; j++) {
                    if(arr[i] == arr[i - j]) {
                        rerand = true;
                        i --;
                    }
                }
                
            }
        } else {
            // 线性探测，保证不重复
            boolean flag[] = new boolean[len];

            // Linear probing: if t is taken, the next free index wraps around modulo len. With len
            // 4, 2 and 3 taken and a draw of 3, the probe moves to 0, so every value appears
            // exactly once.
            for (int i = 0; i < len; i++) {
                int t = rand.nextInt(len);
                while (flag[t])
                    t = (t + 1) % len;
                flag[t] = true;
                arr[i] = t;
            }
        }

        return arr;
    }

}
