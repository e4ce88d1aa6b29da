/*
 * Receives MultiFileMoveTask's selected positions once its moves finish.
 */
package com.ixrovel.music.filemove;

import java.util.ArrayList;

public interface MoveCallback {
    void onFilesMoved(ArrayList<Integer> selectedPositions);
}
