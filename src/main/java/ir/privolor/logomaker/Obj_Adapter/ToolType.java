/*
 * Lists tool kinds as constants, so code can choose a tool by value rather than by string or
 * number.
 */
package ir.privolor.logomaker.Obj_Adapter;

public enum ToolType {
    BRUSH,
    TEXT,
    ERASER,
    EMOJI,
    STICKER_V2,
    LOGOS_V2,
    FRAME,
    FROM_GALLERY,
    P_COLOR,
    P_DROPPER,
    P_EDIT_TEXT,
    p_SHADOW,
    p_CURVE,
    P_FA_FONT,
    P_ENG_FONT,
    P_ADDED_FONT,
    P_SIZE_MOVE,
    P_ROTATE,
    P_MIROR,
    P_FILLTER,
    P_DELTE,
    P_BRUSH_COLOR
}
