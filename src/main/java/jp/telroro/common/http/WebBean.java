/*
 * Holds one page's form and request values, along with ordered message, error and breadcrumb maps,
 * and renders them as HTML fragments for JSP views. Values go in through setValue or getWebValues
 * and come out through typed getters such as value, valueInt, arrayString and the collection
 * getters, each of which returns a fallback instead of failing when a key is absent. The escaping
 * getters (html, txt, url, js, script) and the date and money formatters all read through value or
 * the raw map and hand the result to WebUtil. The trim methods rewrite stored strings in place, so
 * call them before the values are read for display or checks.
 */
package jp.telroro.common.http;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.telroro.common.AtareSysCalendar;
import jp.telroro.common.SystemProperties;
import jp.telroro.common.util.Validate;

/**
 * Instances are per request or per page. Only the system title is shared between them, through a
 * static field that serialization does not carry.
 */
public class WebBean implements Serializable
{
    private static final long serialVersionUID = 4243922916785707650L;

    public WebBean()
    {

    }

    /**
     * Maps parameter names to a String, a String[] for repeated parameters, a collection or any
     * other object; the getters below branch on the runtime type.
     */
    private HashMap <String, Object> webValues = new HashMap<String, Object>();
    /**
     * Insertion order is kept so that dispMessages prints messages in the order they were added.
     */
    private LinkedHashMap<String, String> messages = new LinkedHashMap<String, String>();
    private LinkedHashMap<String, String> errors =new LinkedHashMap<String, String>();
    /**
     * Per-field errors keyed by field name; dispErrorCSS, getError and dispError look them up by
     * that name.
     */
    private LinkedHashMap<String, String> itemErrors =new LinkedHashMap<String, String>();
    /**
     * Title to URL, in insertion order; an empty URL renders the title without a link.
     */
    private LinkedHashMap<String, String> breadcrumbs = new LinkedHashMap<String, String>();
    /**
     * Static cache shared by every instance, filled on first use by getSystemTitleName.
     */
    private static String mSystemTitleName = "";

//-------------------------------------
// BreadCrumb
//-------------------------------------

    public void setBreadCrumb(String title, String url) {  breadcrumbs.put(title, url);  }

    /**
     * Joins crumbs with " > " in insertion order. Reusing a title replaces its URL but keeps its
     * first position. Each URL must be non-null, because its length is read.
     */
    public String dispBreadCrumbs()
    {
        String url = "";
        String str = "";
        for(String title : breadcrumbs.keySet())
        {
            url = breadcrumbs.get(title);
            if (str.length() > 0) str += " > ";
            if (url.length() > 0)
                str += "<a href=\"" + url + "\">" + title + "</a>";
            else
                str += title;
        }
        return str;
    }

//-------------------------------------
// SystemName
//-------------------------------------

    public String getSystemTitleName()
    {
        // Only an empty cached value triggers a reload, so an empty title is fetched again on each
        // call.
        if ("".equals(mSystemTitleName)) {
            mSystemTitleName = SystemProperties.getSystemTitle();
        }
        return mSystemTitleName;
    }

//-------------------------------------
// JSP Dispメソッド
//-------------------------------------

    public String dispErrorCSS(String field)
    {
        if (itemErrors.get(field) != null) return "error";
        return "";
    }

    public String getError(String field)
    {
        String mes = itemErrors.get(field);
        if (mes == null) return "";
        return WebUtil.htmlEscape(mes);
    }

    public String dispError(String field)
    {
        return dispError(field, true);
    }

    /**
     * brFlg puts a line break before the span so the error sits under its input. A missing or
     * empty message gives "" so that no empty span is emitted.
     */
    public String dispError(String field, boolean brFlg)
    {
        String mes = itemErrors.get(field);
        if (mes == null) return "";
        if (mes.length() == 0) return "";
        if (brFlg)
            return "<br /><span class=\"errors\">"+WebUtil.htmlEscape(mes)+"</span>";
        else
            return "<span class=\"errors\">"+WebUtil.htmlEscape(mes)+"</span>";
    }


    /**
     * j counts every entry, empty ones included, so the "<br>" test is by position. For {a:"",
     * b:"x"} the result is "<br>x". Values must be non-null, because equals is called on each.
     */
    public String dispMessages()
    {
        int j = 0;
        String str = "";
        Set<String> keySet = messages.keySet();
        Iterator<String> i = keySet.iterator();
        while(i.hasNext())
        {
            j++;
            String key = (String)i.next();
            String message = messages.get(key);
            if(!message.equals("")) {
                if(j > 1) {
                    str += ("<br>");
                }
                str += (message);
            }
        }
        return str;
    }
    /**
     * Same joining rules as dispMessages, applied to the general error map.
     */
    public String dispErrorMessages()
    {
        int j = 0;
        String str = "";
        Set<String> keySet = errors.keySet();
        Iterator<String> i = keySet.iterator();
        while(i.hasNext())
        {
            j++;
            String key = (String)i.next();
            if(!errors.get(key).equals("")) {
                if(j > 1) {
                    str += ("<br>");
                }
                str += (errors.get(key));
            }
        }
        return str;
    }


    /**
     * True only for a non-null value; a key mapped to null counts as absent.
     */
    public boolean check(String key) {  if (webValues.get(key)!=null) return true; return false;}
    public boolean equalsValue(String key, String checkValue)
    {
        //値が存在しない場合には false を返す
        if (webValues.get(key)==null) return false;
        //同一のキーにある値が複数の場合 ( String[] ) の場合
        // パラメータ checkValue が配列の中のどれかに一致した場合 true を返す
        if(webValues.get(key) instanceof String[]) {
            // For a repeated parameter, any one matching element is enough, for example {"1","3"}
            // with checkValue "3" is true.
            String[] v = (String[])webValues.get(key);
            for(int i=0; i < v.length; i++) {
                if(v[i].equals(checkValue)) {
                    return true;
                }
            }

            //配列の中に、パラメータ checkValue が存在しないので false
            return false;
        }
        // Values that are neither String nor String[], such as lists or maps, never match.
        if (webValues.get(key) instanceof String) {
            //文字列の場合
            String val = (String)webValues.get(key);
            if(val.equals(checkValue)) {
                return true;
            }
        }

        return false;
    }

    public void rtrimAllItem()
    {
        Set<String> keySet = webValues.keySet();
        Iterator<String> i = keySet.iterator();
        while(i.hasNext()) {
            String key = (String)i.next();
            if (webValues.get(key) instanceof String) {
                String str = (String)webValues.get(key);
                Pattern p = Pattern.compile("[\u3000 \t]+$"); // 半角、全角スペース、タブの連続を置換
                Matcher m = p.matcher(str);
                str = m.replaceAll("");
                // Putting to an existing key is not a structural change, so it is allowed while
                // iterating the key set without a ConcurrentModificationException.
                webValues.put(key, str);
            } else if (webValues.get(key) instanceof String[]) {
                // Array elements are replaced in place, so the same array goes back under its key.
                String[] strs = (String[])webValues.get(key);
                for(int i1=0; i1<strs.length; i1++) {
                    Pattern p = Pattern.compile("[\u3000 \t]+$"); // 半角、全角スペース、タブの連続を置換
                    Matcher m = p.matcher(strs[i1]);
                    strs[i1] = m.replaceAll("");
                }
                webValues.put(key, strs);
            }
        }
    }
    /**
     * Like rtrimAllItem but strips both ends; inner runs are kept, so " a b\t" becomes "a b".
     */
    public void trimAllItem()
    {
        Set<String> keySet = webValues.keySet();
        Iterator<String> i = keySet.iterator();
        while(i.hasNext()) {
            String key = (String)i.next();
            if (webValues.get(key) instanceof String) {
                String str = (String)webValues.get(key);
                // The alternation matches leading and trailing runs separately, and replaceAll
                // removes both in one pass.
                Pattern p = Pattern.compile("^[\u3000 \t]+|[\u3000 \t]+$"); // 半角、全角スペース、タブの連続を置換
                Matcher m = p.matcher(str);
                str = m.replaceAll("");
                webValues.put(key, str);
            } else if (webValues.get(key) instanceof String[]) {
                String[] strs = (String[])webValues.get(key);
                for(int i1=0; i1<strs.length; i1++) {
                    Pattern p = Pattern.compile("^[\u3000 \t]+|[\u3000 \t]+$"); // 半角、全角スペース、タブの連続を置換
                    Matcher m = p.matcher(strs[i1]);
                    strs[i1] = m.replaceAll("");
                }
                webValues.put(key, strs);
            }
        }
    }

//----------------------------------
// エラーメッセージ・メッセージ
//----------------------------------
    public LinkedHashMap<String, String> getErrors() {  return errors;  }
    public LinkedHashMap<String, String> getMessages()  {  return messages; }
    public void setMessages(LinkedHashMap<String, String> messages) {  this.messages = messages; }
    public LinkedHashMap<String, String> getItemErrors() {  return itemErrors;  }
    public void setErrors(LinkedHashMap<String, String> errors) {  this.errors = errors;  }
    public void setError(String fieldName, String errorMessage) {  errors.put(fieldName, errorMessage);  }
    /**
     * Uses the fixed key "error", so repeated calls overwrite one entry rather than adding more.
     */
    public void setError(String errorMessage) {  errors.put("error", errorMessage);  }
    public void setMessage(String fieldName, String errorMessage) {  messages.put(fieldName, errorMessage);  }
    /**
     * Fixed key "message": a second call replaces the first message instead of adding one.
     */
    public void setMessage(String message) {  messages.put("message", message);   }


//----------------------------------
// パラメータから値をとってくるメソッド
//----------------------------------

    public HashMap<String, Object> getWebValues() {  return webValues; }

    /**
     * Numbers are stored as their String form, for example Integer 12 as "12" and Double 1.5 as
     * "1.5", so value() and the escaping getters can read them. Other objects are stored as they
     * are.
     */
    public void setValue(String key, Object value)
    {
        if (value instanceof Number) {
            String str = String.valueOf(value);
            webValues.put(key, str);
        } else {
            webValues.put(key, value);
        }
    }

    public String value(String key) {  return value(key, 0); }
    /**
     * パラメータよりデータを文字列で取得して返す
     * @param key
     * @param index
     * @return パラメータの値。存在しない場合は空文字
     */
    public String value(String key, int index)
    {
        //当キーが存在しない場合には、空文字を返す
        if (!webValues.containsKey(key)) return "";

        // A key mapped to null, or to any type other than String or String[], yields "".
        String rs = "";
        Object val = webValues.get(key);
        if (val instanceof String[]) {
            //String配列の場合
            String[] v = (String[])val;
            //パラメータの最大値より index が大きな値の場合には、空文字を返す
            if (index > v.length - 1) return "";
            //同一のキーにある値が複数の場合 ( String[] ) の場合、
            //指定した index のデータを返す
            rs = v[index];
        } else if (val instanceof String){
            // For a plain String the index is ignored, so value(k, 3) returns the whole string.
            rs = (String)val;
        }
        return rs;
    }

    /**
     * パラメータよりデータを取得して intに変換して返す
     * @param key
     * @return パラメータの値を int型に変換した値
     * @throws Exception
     */
    public int valueInt(String key) throws Exception
    {
        // Missing keys and non-numeric strings give 0. For a String[] only the entries that pass
        // Validate.isInteger are summed, so {"3","x","4"} gives 7, and the int sum can wrap on
        // overflow.
        int rs = 0;
        try
        {
            //当キーが存在しない場合には、０を返す
            if (!webValues.containsKey(key)) return rs;

            //キー key で指定されるオブジェクトを変数 val に代入
            Object val = webValues.get(key);

            if (val instanceof String[]) {
                //同一のキーにある値が複数の場合 ( String[] ) の場合
                //String 配列の内容を数値に変換した値の合計値を返す

                String[] v = (String[])val;
                //数値に変換して rs に加算する
                for (int i = 0; i < v.length; i++) {
                    if(Validate.isInteger(v[i])) rs += Integer.parseInt(v[i]);
                }
            } else if (val instanceof String) {
                if(Validate.isInteger(val)) {
                    rs += Integer.parseInt((String)val);
                } else {
                    //文字列が数値の文字列ではない場合
                    rs = 0;
                }
            }
            return rs;

        } catch (Exception e) {
            // Rethrows the same exception unchanged; callers still have to handle the checked
            // Exception.
            throw e;
        }
    }


    public Object object(String key)
    {
        Object val = null;
        if (!webValues.containsKey(key)) return null;

        val = webValues.get(key);
        return val;
    }

  /**
   * パラメータよりデータを取得し指定された型にキャストして返す
   */
    @SuppressWarnings("unchecked")
    public <T> T tobject (String key) {
        // Because of erasure the cast is unchecked here, so a wrong T shows up as a
        // ClassCastException where the caller uses the result.
        T val = null;
        if (!webValues.containsKey(key)) return null;

        val = (T)webValues.get(key);
        return val;
    }

    /**
     * hashMap
     */
    public HashMap<String, String> hashMap(String key)
    {
       HashMap<String, String> hashmap = null;
       if (!webValues.containsKey(key)) {
           hashmap = new HashMap<String, String>();
           return hashmap;
       }
       Object val = webValues.get(key);
       if (val instanceof HashMap) {
           // Returns the stored map itself, so edits change the bean. A LinkedHashMap also passes
           // this test, since it extends HashMap.
           return (HashMap<String, String>)val;
       } else {
           // The fallback map is not stored, so anything put into it is lost.
           hashmap = new HashMap<String, String>();
           return hashmap;
       }
    }
  /**
   * String配列
   */
    public String[] arrayString(String key)
    {
        // Unlike the collection getters, a missing key or an unsupported type returns null rather
        // than an empty result.
        String[] vals = null;
        if (!webValues.containsKey(key)) return vals;
        Object val = webValues.get(key);
        if (val instanceof String[]) {
            return (String[])val;
        } else if (val instanceof String) {
            // A single String is wrapped in a one-element array, so callers can treat single and
            // repeated parameters alike.
            vals = new String[1];
            vals[0] = (String)val;
            return vals;
        } else {
            return vals;
        }
    }

    /**
     * ArrayList<Object>を取得します
     */
    public ArrayList<Object> arrayList(String key)
    {
        ArrayList<Object> arraylist = null;
        if (!webValues.containsKey(key)) {
            arraylist = new ArrayList<Object>();
            return arraylist;
        }
        Object val = webValues.get(key);
        // Only ArrayList and its subclasses match; any other List gives a new empty list that is
        // not stored.
        if (val instanceof ArrayList) {
            return (ArrayList<Object>)val;
        } else {
            arraylist = new ArrayList<Object>();
            return arraylist;
        }
    }

    /**
     * ArrayList<T>を取得します
     */
    @SuppressWarnings("unchecked")
    public <T> ArrayList<T> tarrayList(String key)
    {
        // Same lookup as arrayList, with the element type unchecked; a wrong T fails later, when
        // an element is read.
        ArrayList<T> arraylist = null;
        if (!webValues.containsKey(key)) {
            arraylist = new ArrayList<T>();
            return arraylist;
        }
        Object val = webValues.get(key);
        if (val instanceof ArrayList) {
            return (ArrayList<T>)val;
        } else {
            arraylist = new ArrayList<T>();
            return arraylist;
        }
    }


  /**
      * LinkedHashMap<String, T>を取得します
      */
     @SuppressWarnings("unchecked")
    public <T> LinkedHashMap<String, T> linkedHashMap(String key)
     {
        LinkedHashMap<String, T> hashmap = null;
        if (!webValues.containsKey(key)) {
            hashmap = new LinkedHashMap<String, T>();
            return hashmap;
        }
        Object val = webValues.get(key);
        // A plain HashMap does not match, so a map set as HashMap reads as empty here.
        if (val instanceof LinkedHashMap) {
            return (LinkedHashMap<String, T>)val;
        } else {
            hashmap = new LinkedHashMap<String, T>();
            return hashmap;
        }
     }

    /**
     * Same lookup as hashMap. A stored TreeMap is not a HashMap, so it yields an empty map.
     */
    public HashMap<String, String> treeMap(String key)
    {
       HashMap<String, String> treemap = null;
       if (!webValues.containsKey(key)) {
           treemap = new HashMap<String, String>();
           return treemap;
       }
       Object val = webValues.get(key);
       if (val instanceof HashMap) {
           return (HashMap<String, String>)val;
       } else {
           treemap = new HashMap<String, String>();
           return treemap;
       }
    }

  /**
   *  キーと値が正しいかどうか。
   */
    public boolean checkValue(String key, String val)
    {
        // Compares only element 0. A missing key reads as "", so checkValue(k, "") is true when k
        // is absent.
        if(value(key, 0).equals(val)) return true;
        else return false;
    }

   /**
    * キーと値が正しい場合に、値を返す
    */
    public String checkValue(String key, String val, String retVal)
    {
        // retVal is escaped before output; a mismatch yields "".
        if(value(key, 0).equals(val))  return WebUtil.htmlEscape(retVal);
        else return "";
    }

    public String checked(String key, String val) {  return WebUtil.dispChecked(value(key, 0), val); }

    public String selected(String key, String val){  return WebUtil.dispSelected(value(key, 0), val); }

    /**
     * Overloads without def use "&nbsp;", which WebUtil receives as the text for an empty value,
     * so table cells keep their height.
     */
    public String html(String key) {  return html(key, 0, "&nbsp;"); }
    public String html(String key, String def) {  return html(key, 0, def); }

    public String html(String key, int index) {  return html(key, index, "&nbsp;"); }

    /**
    * htmlエスケープして文字列を返します。
    * @param key
    * @param index
    * @param def 値が空の場合の文字列
    * @return
    */
    public String html(String key, int index, String def)
    {
       String val = value(key, index);
       String ret = WebUtil.htmlEscape(val, def);
       return ret;
    }

    public String txt(String key) {  return txt(key, 0);  }

    public String txt(String key, int index)
    {
       String val = value(key, index);
       String ret = WebUtil.txtEscape(val);
       return ret;
    }

    /**
    * URLエンコードして文字列を返します。
    * @param key
    * @return
    */
    public String url(String key) {  return url(key, 0);  }

    /**
    * URLエンコードして文字列を返します。
    * @param key
    * @param index
    * @return
    */
    public String url(String key, int index)
    {
        String val = value(key, index);
        String ret = WebUtil.encodeUrl(val);
        return ret;
    }

    /**
     * Delegates to js at index 0.
     */
    public String quote(String key) {  return js(key, 0); }

    public String js(String key, int index)
    {
        String val = value(key, index);
        String ret = WebUtil.jsEscape(val);
        return ret;
    }

    public String dispFlgName(String key, String trueName, String falseName) {  return WebUtil.dispFlgName(value(key, 0), trueName, falseName); }

    public String date(String key, String formatter)
    {
        //当キーが存在しない場合には、空文字を返す
        if (!webValues.containsKey(key)) return "";

        //キー key で指定されるオブジェクトを変数 val に代入
        Object val = webValues.get(key);
        // The raw object goes to WebUtil, not value(), so non-String values such as Date objects
        // reach the formatter.
        return WebUtil.dateFormat(val, formatter);
    }

    /**
     * defaultString is only used when the key exists; a missing key still returns "".
     */
    public String date(String key, String formatter, String defaultString)
    {
        //当キーが存在しない場合には、空文字を返す
        if (!webValues.containsKey(key)) return "";
        //キー key で指定されるオブジェクトを変数 val に代入
        Object val = webValues.get(key);
        return WebUtil.dateFormat(val, formatter, defaultString);
    }

    /**
     * A missing key gives "0" without formatting; present values use the "#,##0" pattern.
     */
    public String money(String key) {
        //当キーが存在しない場合には、"0"を返す
        if (!webValues.containsKey(key)) return "0";
        Object val = webValues.get(key);
        return WebUtil.moneyFormat(val, "#,##0");
    }

    public String money(String key, String formatter)
    {
        //当キーが存在しない場合には、"0"を返す
        if (!webValues.containsKey(key)) return "0";
        //キー key で指定されるオブジェクトを変数 val に代入
        Object val = webValues.get(key);
        return WebUtil.moneyFormat(val, formatter);
    }

    /**
     * Here def is returned directly for a missing key and is also passed to WebUtil for present
     * values.
     */
    public String money(String key, String formatter, String def)
    {
        //当キーが存在しない場合には、def を返す
        if (!webValues.containsKey(key)) return def;
        //キー key で指定されるオブジェクトを変数 val に代入
        Object val = webValues.get(key);
        return WebUtil.moneyFormat(val, formatter, def);
    }

    /**
     * スクリプト用にエスケープして文字列を返します。
     */
    public String script(String key) {  return script(key, 0);  }

    public String script(String key, int index)
    {
        String val = value(key, index);
        String ret = WebUtil.scriptEscape(val);
        return ret;
    }


    /**
     * エラーの有無を返します。
     */
    public boolean isError()
    {
        //エラーがある場合
        if (errors.size() > 0) return true;
        //項目のエラーがある場合
        if (itemErrors.size() > 0) return true;
        //エラーなし。
        return false;
    }

    public String dispDate()
    {
        String str = "";
        Calendar now = AtareSysCalendar.getInstance();
        int year = now.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based (January is 0), so 1 is added.
        int month = now.get(Calendar.MONTH) + 1;
        int day = now.get(Calendar.DAY_OF_MONTH);

        str = String.valueOf(year) + "年";
        // "%2d" pads with a space, not a zero: month 3 becomes " 3" and the result reads like "…
        // 3月 5日".
        str += String.format("%2d", month) + "月";
        str += String.format("%2d", day) + "日";
        return str;
    }

    public String dispNowDate()
    {
        String str = "";
        Calendar now = AtareSysCalendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH) + 1;
        int day = now.get(Calendar.DAY_OF_MONTH);
        // HOUR_OF_DAY gives 0–23; minutes are space-padded the same way, so 9:05 prints " 9時 5分".
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minutes = now.get(Calendar.MINUTE);

        str = String.valueOf(year) + "年";
        str += String.format("%2d", month) + "月";
        str += String.format("%2d", day) + "日";
        // The weekday in parentheses follows the day directly, before the space and the time.
        str += setDayOfWeek(now);
        str += " ";
        str += String.format("%2d", hour) + "時";
        str += String.format("%2d", minutes) + "分";
        return str;
    }

    public String setDayOfWeek(Calendar cal)
    {
        String dayOfWeek = "";

        // Maps each Calendar weekday constant to its Japanese abbreviation; if no case matches, ""
        // is returned.
        switch( cal.get( Calendar.DAY_OF_WEEK ) ) {
              case Calendar.SUNDAY:
                dayOfWeek = "(日)";
                break;
              case Calendar.MONDAY:
                dayOfWeek = "(月)";
                break;
              case Calendar.TUESDAY:
                dayOfWeek = "(火)";
                break;
              case Calendar.WEDNESDAY:
                dayOfWeek = "(水)";
                break;
              case Calendar.THURSDAY:
                dayOfWeek = "(木)";
                break;
              case Calendar.FRIDAY:
                dayOfWeek = "(金)";
                break;
              case Calendar.SATURDAY:
                dayOfWeek = "(土)";
                break;
            }
        return dayOfWeek;
    }


}
