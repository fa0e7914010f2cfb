/*
 * Builds HTML form markup as strings: select elements with their option children, plus one helper
 * that turns stored sex codes into display text. Generic selects take their entries from a map,
 * from objects read by field name, or from string pairs. Each entry goes through htmlOption, and
 * for htmlSelect the options are wrapped by buildSelectTag. The remaining selects each hold a
 * fixed word list or count a numeric range and write their own markup. Every method is static and
 * keeps no shared state; an option is marked selected when its value string equals the requested
 * selection.
 */
package jp.telroro.common.http;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import jp.telroro.common.util.Sup;

public final class HtmlParts {
    /**
     * The private constructor keeps the class from being instantiated, so it is used only through
     * its static methods.
     */
    private HtmlParts(){}

    /**
     * Each map key becomes an option value and its mapped string the label; LinkedHashMap keeps
     * options in insertion order, and an empty map yields an empty string.
     */
    public static String htmlOptions(LinkedHashMap<String,String> map, String selected){
        String ret = new String();
        for (String key : map.keySet()) {
			ret += htmlOption(key, map.get(key), selected);
		}
        return ret;
    }

    /**
     * Reads the value and display text from each list element through Sup.getFieldValueByName
     * using the given column names, then emits one option per element in list order.
     */
    public static String htmlOptions(ArrayList<Object> daoList, String valueColumn, String dispColumn, String selected){
        String ret = new String();
        for (Object dao : daoList) {
            try {
            	// The casts require both named members to hold Strings; a failed read or cast for
            	// one element is printed and that element is left out, while the loop goes on with
            	// the rest.
            	String value = (String) Sup.getFieldValueByName(dao, valueColumn);
            	String disp = (String) Sup.getFieldValueByName(dao, dispColumn);
                ret += htmlOption(value, disp, selected);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * セレクトタグ(プルダウン)のHTMLを生成する
     *
     * @param itemList
     *            セレクトタグに生成したいItemのリスト
     * @param valueName
     *            セレクトタグにOption要素として生成したいItemリストのValue名
     * @param dispName
     *            セレクトタグに表示として生成したいItemリストのDisp名
     * @param selected
     *            セレクトタグで選択状態にしたいValue(=valueName)
     * @param nameValue
     *            セレクトタグ要素のname属性
     * @param idValue
     *            セレクトタグ要素のid属性
     * @param classValue
     *            セレクトタグ要素のClass属性
     * @param spaceFlg
     *            最上部にスペースのOptiionを挿入
     * @throws NoSuchFieldException
     * @throws SecurityException
     * @throws IllegalAccessException
     * @throws IllegalArgumentException
     */
    public static String htmlSelect(ArrayList<Object> itemList,
            String valueName, String dispName, String selected,
            String nameValue, String idValue, String classValue,
            boolean spaceFlg)
            throws IllegalArgumentException, IllegalAccessException,
            SecurityException, NoSuchFieldException {

        String option = "";
        // The fields are resolved once from the first element's class, so the list must not be
        // empty (get(0) would throw). Every item must be an instance of that class, and
        // getDeclaredField finds only fields declared directly on it, not inherited ones.
        Field valueField = itemList.get(0).getClass()
                .getDeclaredField(valueName);
        Field dispField = itemList.get(0).getClass().getDeclaredField(dispName);
        // setAccessible lets the reflective reads below reach private fields.
        valueField.setAccessible(true);
        dispField.setAccessible(true);

        for (Object item : itemList) {
            // Each option is indented by a tab; htmlOption already ends its text with a newline,
            // so the added one leaves a blank line between options.
            option += "\t"
                    + HtmlParts.htmlOption((String) valueField.get(item),
                            (String) dispField.get(item), selected) + "\n";
        }

        return buildSelectTag(selected, nameValue, idValue, classValue,
                spaceFlg, option);
    }

    /**
     * Each row is read as {display, value}: item[0] is the label and item[1] the value. For
     * example, {"東京", "13"} gives value 13 shown as 東京. Rows shorter than two elements throw
     * ArrayIndexOutOfBoundsException.
     */
    public static String htmlSelect(String[][] itemList,
            String selected, String nameValue,
            String idValue, String classValue,
            boolean spaceFlg){

        String option = "";
        for(String[] item : itemList){
            option += "\t" + HtmlParts.htmlOption(item[1], item[0], selected) + "\n";
        }

		return buildSelectTag(selected, nameValue, idValue, classValue,
                spaceFlg, option);
    }

    /**
     * Wraps already built option markup in a select tag. The name attribute is always written,
     * while id and class are written only when non-null and non-empty. When spaceFlg is set, an
     * empty option comes first so nothing is chosen by default.
     */
    private static String buildSelectTag(String selected, String nameValue,
            String idValue, String classValue, boolean spaceFlg, String option) {
    	String ret = "";
        ret = "<select name=\"" + nameValue + "\"";
        if(idValue != null && idValue.length()>0){
        	ret += " id=\"" + idValue + "\"";
        }
        if(classValue != null && classValue.length() >0){
        	ret += " class=\"" + classValue + "\"";
        }
        ret += ">" + "\n";
        if(spaceFlg){
            ret += "\t<option></option>" + "\n";
        }
        ret += option;
        ret += "</select>" + "\n";
		return ret;
	}

	/**
     * セレクトタグの<option>要素のHTMLを生成する
     *
     * @param value
     *            valueに設定する値
     * @param disp
     *            画面に表示する文字列
     * @param selected
     *            選択状態にするValue
     * @return
     */
    public static String htmlOption(String value, String disp, String selected) {
        // Value and label attributes go through WebUtil.txtEscape before being placed inside
        // double quotes.
        String ret = "<option value=\"" + WebUtil.txtEscape(value) + "\" label=\""
                + WebUtil.txtEscape(disp) + "\"";
        // An empty or null selection marks nothing, because "".equals(null) is false and
        // value.equals(null) is false. With a non-empty selection, value must not be null or
        // equals throws. For example, value "1" with selected "1" adds the selected attribute.
        if (!"".equals(selected) && value.equals(selected)) {
            ret += " selected>" + WebUtil.htmlEscape(disp) + "</option>\n";
        } else {
            ret += ">" + WebUtil.txtEscape(disp) + "</option>\n";
        }


        return ret;
    }

    public static String selectPrefecture(String sName, String sSelect,
            String sDisable) {
        // Holds 47 entries, matching the hard-coded loop bound below; keep the two in step if the
        // list changes.
        String[] sPrefetureArray = { "北海道", "青森県", "岩手県", "宮城県", "秋田県",
                "山形県", "福島県", "茨城県", "栃木県", "群馬県", "埼玉県", "千葉県", "東京都",
                "神奈川県", "新潟県", "富山県", "石川県", "福井県", "山梨県", "長野県",
                "岐阜県", "静岡県", "愛知県", "三重県", "滋賀県", "京都府", "大阪府", "兵庫県",
                "奈良県", "和歌山県", "鳥取県", "島根県", "岡山県", "広島県", "山口県", "徳島県",
                "香川県", "愛媛県", "高知県", "福岡県", "佐賀県", "長崎県", "熊本県", "大分県",
                "宮崎県", "鹿児島県", "沖縄県" };
        int iCount = 0;
        String ret = new String();

        // The id is set to the same text as the name. sDisable is appended raw right after the id
        // attribute, so it needs its own leading space (for example " disabled"). Pass an empty
        // string when it is not wanted, since concatenating null inserts the text null.
        ret += "<select name = \"" + sName + "\" id=\"" + sName + "\""
                + sDisable + ">";
        // A blank first option is always emitted, so the select can show no choice.
        ret += "<option></option>";

        for (iCount = 0; iCount < 47; iCount++) {
            ret += "<option value=\"" + sPrefetureArray[iCount] + "\"";
            // The comparison is made on the entry, so a null sSelect simply selects nothing.
            if (sPrefetureArray[iCount].equals(sSelect)) {
                ret += " selected";
            }
            ret += ">" + sPrefetureArray[iCount] + "</option>";
        }
        ret += "</select>";

        return ret;
    }


    /**
     * 会社規模の入力セレクトボックスを作成する
     * @param sName
     * @param sSelect
     * @param sDisable
     * @return
     */
    public static String selectMember(String sName, String sSelect, String sDisable) {
        // The loop bound of 7 below must match this array's length.
        String[] sPrefetureArray = { "～5名", "～10名", "～20名", "～30名","～50名", "～75名", "～100名"};
        int iCount = 0;
        String ret = new String();

        ret += "<select name = \"" + sName + "\" id=\"" + sName + "\"" + sDisable + ">";
        ret += "<option></option>";

        for (iCount = 0; iCount < 7; iCount++) {
            ret += "<option value=\"" + sPrefetureArray[iCount] + "\"";
            if (sPrefetureArray[iCount].equals(sSelect)) {
                ret += " selected";
            }
            ret += ">" + sPrefetureArray[iCount] + "</option>";
        }
        ret += "</select>";

        return ret;
    }

    /**
     * 経費用入力セレクトボックスを作成する
     * @param sName
     * @param sSelect
     * @param sDisable
     * @return
     */
    public static String selectKeihi(String sName, String sSelect, String sDisable) {
        // The loop bound of 6 below must match this array's length.
        String[] sPrefetureArray = { "消耗品費", "交通費", "福利厚生費", "交際費", "会議費", "事務用品費"};
        int iCount = 0;
        String ret = new String();

        ret += "<select name = \"" + sName + "\" id=\"" + sName + "\"" + sDisable + ">";
        ret += "<option></option>";

        for (iCount = 0; iCount < 6; iCount++) {
            ret += "<option value=\"" + sPrefetureArray[iCount] + "\"";
            if (sPrefetureArray[iCount].equals(sSelect)) {
                ret += " selected";
            }
            ret += ">" + sPrefetureArray[iCount] + "</option>";
        }
        ret += "</select>";

        return ret;
    }

    /**
     * 経費用入力セレクトボックスを作成する
     * @param sName
     * @param sSelect
     * @param sDisable
     * @return
     */
    public static String selectKeihiAdmin(String sName, String sSelect, String sDisable) {
        // Unlike the other fixed lists, this loop runs to the array's length, so entries can be
        // added here without touching the bound.
        String[] sPrefetureArray = { "消耗品費", "交通費", "福利厚生費", "交際費", "会議費", "事務用品費", "借入金", "預り金",
        		"資本金", "事業主借", "事業主貸", "給与手当", "事務用品費", "外注費", "車両費" , "役員報酬"};
        int iCount = 0;
        String ret = new String();

        ret += "<select name = \"" + sName + "\" id=\"" + sName + "\"" + sDisable + ">";
        ret += "<option></option>";

        for (iCount = 0; iCount < sPrefetureArray.length; iCount++) {
            ret += "<option value=\"" + sPrefetureArray[iCount] + "\"";
            if (sPrefetureArray[iCount].equals(sSelect)) {
                ret += " selected";
            }
            ret += ">" + sPrefetureArray[iCount] + "</option>";
        }
        ret += "</select>";

        return ret;
    }


    public static String selectYakuwari(String sName, String sSelect, String sDisable) {
        // The loop bound of 4 below must match this array's length.
        String[] sPrefetureArray = { "PM", "PL", "PG", "メンバー"};
        int iCount = 0;
        String ret = new String();

        ret += "<select name = \"" + sName + "\" id=\"" + sName + "\"" + sDisable + ">";
        ret += "<option></option>";

        for (iCount = 0; iCount < 4; iCount++) {
            ret += "<option value=\"" + sPrefetureArray[iCount] + "\"";
            if (sPrefetureArray[iCount].equals(sSelect)) {
                ret += " selected";
            }
            ret += ">" + sPrefetureArray[iCount] + "</option>";
        }
        ret += "</select>";

        return ret;
    }

    /**
     * 性別選択プルダウンを出力
     * @param sName
     * @param sSelect
     * @param sDisable
     * @return
     */
    public static String selectSex(String sName, String sSelect, String sDisable) {
        // The loop bound of 2 below must match this array's length.
        String[] sSexArray1 = { "男", "女" };

        int iCount = 0;
        String ret = new String();

        ret += "<select name = \"" + sName + "\" id=\"" + sName + "\"" + sDisable + ">";
        ret += "<option></option>";

        for (iCount = 0; iCount < 2; iCount++) {
            ret += "<option value=\"" + sSexArray1[iCount] + "\"";
            if (sSexArray1[iCount].equals(sSelect)) {
                ret += " selected";
            }
            ret += ">" + sSexArray1[iCount] + "</option>";
        }
        ret += "</select>";

        return ret;
    }

    /**
     * DBから入った文字列 male female を男や女などに変換
     * @param sSex
     * @return
     */
    public static String putSex(String sSex) {
        String ret = new String();

        // Only the exact lowercase strings male and female are translated; any other value is
        // returned unchanged, and a null argument throws NullPointerException at this equals call.
        if (sSex.equals("male")) {
            ret = "男";
        } else if (sSex.equals("female")) {
            ret = "女";
        }else{
            ret = sSex;
        }

        return ret;
    }



    /**
     * 血液型選択プルダウンを出力
     *
     * @param sName
     * @param sSelect
     * @param sDisable
     * @return プルダウン
     */
    public static String selectBloodType(String sName, String sSelect,
            String sDisable) {
        // The loop bound of 4 below must match this array's length.
        String[] sBloodArray = { "A", "B", "O", "AB" };

        int iCount = 0;
        String ret = new String();

        ret += "<select name = \"" + sName + "\" id=\"" + sName + "\""
                + sDisable + ">";
        ret += "<option></option>";
        for (iCount = 0; iCount < 4; iCount++) {
            ret += "<option value=\"" + sBloodArray[iCount] + "\"";
            if (sBloodArray[iCount].equals(sSelect)) {
                ret += " selected";
            }
            ret += ">" + sBloodArray[iCount] + "</option>";
        }
        ret += "</select>";

        return ret;
    }

    /**
     * 時間セレクタ
     *
     * @return HTMLソース
     */
    @Deprecated
    public static String HHISelect(boolean topSpaceFlg, String pHHClass, String pHHName, String pHHId, String pHHOther, String pHHSelectedValue) {
    	// Delegates with the same arguments, so both names produce identical markup.
    	return hHISelect(topSpaceFlg, pHHClass, pHHName, pHHId, pHHOther, pHHSelectedValue);
    }

    public static String hHISelect(boolean topSpaceFlg, String pHHClass, String pHHName, String pHHId, String pHHOther, String pHHSelectedValue) {

        String str;
        int i;

        str = "";
        str = "<select";
        // Class, name and id are left out only when exactly the empty string. Unlike pHHOther, a
        // null here is not skipped and would be written as the text null.
        if (!"".equals(pHHClass)) {
            str = str + " class=\"" + pHHClass + "\"";
        }
        if (!"".equals(pHHName)) {
            str = str + " name=\"" + pHHName + "\"";
        }
        if (!"".equals(pHHId)) {
            str = str + " id=\"" + pHHId + "\"";
        }
        // pHHOther is inserted verbatim after a space, which lets callers add arbitrary attributes
        // such as an onchange handler.
        if (pHHOther != null && !"".equals(pHHOther)) {
            str = str + " " + pHHOther;
        }
        str = str + ">";
        if (topSpaceFlg) {
            str = str + "<option></option>";
        }
        // Produces options 0 through 23, valued and labelled by the plain decimal number.
        // Selection compares decimal strings, so "7" matches but "07" does not.
        for (i = 0; i < 24; i++) {
            str = str + "<option value=\"" + String.valueOf(i) + "\"";
            if (String.valueOf(i).equals(pHHSelectedValue)) {
                str = str + " selected";
            }
            str = str + ">" + i + "</option>";
        }
        str = str + "</select>";

        return str;
    }

    /**
     * 分セレクタ
     *
     * @return HTMLソース
     */
    @Deprecated
	public static String HMISelect(boolean topSpaceFlg, String pMIClass,
				String pMIName, String pMIId, String pMIOther, String pMISelectedValue) {
    	// Delegates with the same arguments, so both names produce identical markup.
    	return hMISelect(topSpaceFlg, pMIClass, pMIName, pMIId, pMIOther, pMISelectedValue);
    }
    /**
     * 分セレクタ
     *
     * @return HTMLソース
     */
    public static String hMISelect(boolean topSpaceFlg, String pMIClass,
			String pMIName, String pMIId, String pMIOther, String pMISelectedValue) {

        String str;
        int i;

        str = "";
        str = str + "<select";
        if (!"".equals(pMIClass)) {
            str = str + " class=\"" + pMIClass + "\"";
        }
        if (!"".equals(pMIName)) {
            str = str + " name=\"" + pMIName + "\"";
        }
        if (!"".equals(pMIId)) {
            str = str + " id=\"" + pMIId + "\"";
        }
        if (pMIOther != null && !"".equals(pMIOther)) {
            str = str + " " + pMIOther;
        }
        str = str + ">";
        if (topSpaceFlg) {
            str = str + "<option></option>";
        }
        // Produces options 0 through 59, matched against pMISelectedValue as unpadded decimal
        // strings, so "05" selects nothing while "5" matches.
        for (i = 0; i < 60; i++) {
            str = str + "<option value=\"" + String.valueOf(i) + "\"";
            if (String.valueOf(i).equals(pMISelectedValue)) {
                str = str + " selected";
            }
            str = str + ">" + i + "</option>";
        }
        str = str + "</select>";

        return str;
    }


    /**
     * 年セレクタ
     *
     * @return HTMLソース
     */
    public static String dYSelect(boolean topSpaceFlg, String pYIClass,
			String pYIName, String pYIID, String pYIOther, String pYISelectedValue, boolean orderBy, String pYIStartYear, String pYIEndYear) {

        String str;
        int i;

        str = "";
        str = str + "<select";
        if (!"".equals(pYIClass)) {
            str = str + " class=\"" + pYIClass + "\"";
        }
        if (!"".equals(pYIName)) {
            str = str + " name=\"" + pYIName + "\"";
        }
        if (!"".equals(pYIID)) {
            str = str + " id=\"" + pYIID + "\"";
        }
        if (pYIOther != null && !"".equals(pYIOther)) {
            str = str + " " + pYIOther;
        }
        str = str + ">";
        if (topSpaceFlg) {
            str = str + "<option></option>";
        }

        int dStartYear = 0;
        int dEndYear = 0;
        // With orderBy true the start and end strings are parsed as integers; non-numeric text
        // throws NumberFormatException from parseInt.
        if (orderBy) {
        	// 下から上昇
        	dStartYear = Integer.parseInt(pYIStartYear);
        	dEndYear   = Integer.parseInt(pYIEndYear);
        }
        else{
        	dStartYear  = Integer.parseInt(pYIEndYear);
        	dStartYear  = Integer.parseInt(pYIStartYear);
        }

        // Years run upward from dStartYear and stop before dEndYear, so start "2000" and end
        // "2003" yield 2000, 2001 and 2002. No options appear when dEndYear is not above
        // dStartYear.
        for (i = dStartYear; i < dEndYear; i++) {
            str = str + "<option value=\"" + String.valueOf(i) + "\"";
            if (String.valueOf(i).equals(pYISelectedValue)) {
                str = str + " selected";
            }
            str = str + ">" + i + "</option>";
        }
        str = str + "</select>";

        return str;
    }

    /**
     * 月セレクタ
     *
     * @return HTMLソース
     */
    public static String dMSelect(boolean topSpaceFlg, String pMIClass,
			String pMIName, String pMIID, String pMIOther, String pMISelectedValue) {

        String str;
        int i;

        str = "";
        str = str + "<select";
        if (!"".equals(pMIClass)) {
            str = str + " class=\"" + pMIClass + "\"";
        }
        if (!"".equals(pMIName)) {
            str = str + " name=\"" + pMIName + "\"";
        }
        if (!"".equals(pMIID)) {
            str = str + " id=\"" + pMIID + "\"";
        }
        if (pMIOther != null && !"".equals(pMIOther)) {
            str = str + " " + pMIOther;
        }
        str = str + ">";
        if (topSpaceFlg) {
            str = str + "<option></option>";
        }
        // Produces months 1 through 12 with unpadded values, so a selection of "03" matches
        // nothing while "3" does.
        for (i = 1; i < 13; i++) {
            str = str + "<option value=\"" + String.valueOf(i) + "\"";
            if (String.valueOf(i).equals(pMISelectedValue)) {
                str = str + " selected";
            }
            str = str + ">" + (i) + "</option>";
        }
        str = str + "</select>";

        return str;
    }

    /**
     * 日セレクタ
     *
     * @return HTMLソース
     */
    public static String dDSelect(boolean topSpaceFlg, String pDIClass,
    				String pDIName, String pDIID, String pDIOther, String pDISelectedValue) {

        String str;
        int i;

        str = "";
        str = str + "<select";
        if (!"".equals(pDIClass)) {
            str = str + " class=\"" + pDIClass + "\"";
        }
        if (!"".equals(pDIName)) {
            str = str + " name=\"" + pDIName + "\"";
        }
        if (!"".equals(pDIID)) {
            str = str + " id=\"" + pDIID + "\"";
        }
        if (pDIOther != null && !"".equals(pDIOther)) {
            str = str + " " + pDIOther;
        }
        str = str + ">";
        if (topSpaceFlg) {
            str = str + "<option></option>";
        }
        // Always produces days 1 through 31 regardless of month. Values are unpadded, so a
        // selection must look like "9", not "09", to match.
        for (i = 1; i < 32; i++) {
            str = str + "<option value=\"" + String.valueOf(i) + "\"";
            if (String.valueOf(i).equals(pDISelectedValue)) {
                str = str + " selected";
            }
            str = str + ">" + i + "</option>";
        }
        str = str + "</select>";

        return str;
    }
}
