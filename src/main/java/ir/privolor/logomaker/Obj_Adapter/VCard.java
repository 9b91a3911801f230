/*
 * Holds one card template as public fields only: ids, an image path, an extra string, original
 * card size, and original positions, sizes and color strings for the logo and shop text.
 */
package ir.privolor.logomaker.Obj_Adapter;

public class VCard {

    public int c_id;
    public int c_cat;
    public String c_cardPath;
    public int c_orgCardWidth;
    public int c_orgCardHeight;
    public String c_extera;
    public int c_orgLogoWidth;
    public int c_orgLogoHeight;
    public int c_orgLogoXPos;
    public int c_orgLogoYPos;
    public int c_orgShopNameXPos;
    public int c_orgShopNameYPos;
    public int c_orgShTelYPos;
    public int c_orgShopAdrsXPos;
    public String c_shopNameColor;
    public String c_shopTelColor;
    public String c_shopAdrsColor;
    public int c_orgShopAdrsYPos;
    public int c_orgShopTelXPos;
    public int c_is_front;
}
