package cn.priderex.authsdk.util;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The actions a liveness check asks for, handed to the liveness screen as its "data" extra:
 * 1 blink, 2 open the mouth, 3 head left, 4 head right, 5 head up, 6 head down.
 */
public class FaceLivenessTypeHelper implements Serializable {
    private int[] livenessTypes = new int[0];

    public void setTypes(int[] types) {
        livenessTypes = types;
    }

    public int[] getLivenessTypes() {
        return livenessTypes;
    }

    /**
     * The actions of a liveness type given as bits: bit 0 for action 1 up to bit 5 for action 6
     * (2 = open the mouth, 3 = blink and open the mouth).
     */
    public static int[] resolveTypes(int livenessType) {
        int[] types = new int[6];
        int count = 0;
        for (int action = 1; action <= 6; action++) {
            if ((livenessType & (1 << (action - 1))) != 0) {
                types[count++] = action;
            }
        }
        return Arrays.copyOf(types, count);
    }
}
