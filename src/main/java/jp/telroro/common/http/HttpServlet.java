/*
 * Base class for request controllers. HttpServletMain creates one instance per request and injects
 * the request, response, context, parsed URLs, the WebBean and the session's LoginInfo. It then
 * calls doInit, applies the access flags set by that point, and calls checkAuthority and doAction.
 * Subclasses read input from and write screen data to the WebBean, which forward and include
 * publish to the JSP as the request attribute webBean. Login state lives in the session attribute
 * LoginInfo and is mirrored in a field, and the F5 helpers keep one-time keys in the session to
 * spot a repeated submit.
 */
package jp.telroro.common.http;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.UUID;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jp.telroro.common.AtareSysException;
import jp.telroro.common.util.Sup;

public abstract class HttpServlet {
	private ServletContext servletContext;
	private HttpServletRequest request;
	private HttpServletResponse response;
	/**
	 * Created eagerly so a controller always has a bean; HttpServletMain replaces it with a bean
	 * carried over in the request attribute when one exists.
	 */
	private WebBean webBean = new WebBean();	//画面とのデータは全てWebBeanの中
	private LoginInfo loginInfo;
	/**
	 * Defaults to true, so every controller requires a session login unless doInit clears it.
	 */
	private boolean loginNeeds = true;			//ログイン必須の場合true
	private boolean httpsNeeds = false;			//httpsを強制使用する場合true
	private boolean httpNeeds = false;			//httpを強制使用する場合true
	private boolean usecache = false;			//キャッシュを有効とするばあいtrue
	/**
	 * When set, HttpServletMain redirects to LoginInfo.getNoticeUrl() if the login reports unread
	 * notices.
	 */
	private boolean noticeNeeds = false;		//通知確認を強制する場合(loginNeedsがtrueでなければならない)
	private boolean managerNeeds = false; //管理者権限が必要な場合

	//リクエストURI分割
	private HashMap<String,String> httpReferer =null;
	/**
	 * Both maps come from Sup.urlSplit and are keyed protocol, host, directory (no trailing slash)
	 * and file; the referer map is split from an empty string when the header is absent.
	 */
	private HashMap<String,String> requestURL =null;
	

	//GET POST
	private boolean isPost;
	private boolean isGet;

	/**
	 * ブラウザでのキャッシュを有効にする場合はtrue
	 * 初期値false
	 * @param usecache
	 */
	public void setUsecache(boolean usecache) {
		this.usecache = usecache;
	}

	public HashMap<String, String> getHttpReferer() {
		return httpReferer;
	}

	public void setHttpReferer(HashMap<String, String> httpReferer) {
		this.httpReferer = httpReferer;
	}

	public HashMap<String, String> getRequestURL() {
		return requestURL;
	}

	public void setRequestURL(HashMap<String, String> requestURL) {
		this.requestURL = requestURL;
	}

	public boolean isLoginNeeds() {
		return loginNeeds;
	}

	public void setLoginNeeds(boolean loginNeeds) {
		this.loginNeeds = loginNeeds;
	}

	public boolean isHttpsNeeds() {
		return httpsNeeds;
	}

	public void setHttpsNeeds(boolean httpsNeeds) {
		this.httpsNeeds = httpsNeeds;
	}

	public boolean isHttpNeeds() {
		return httpNeeds;
	}

	public void setHttpNeeds(boolean httpNeeds) {
		this.httpNeeds = httpNeeds;
	}

	public boolean isNoticeNeeds() {
		return noticeNeeds;
	}

	public void setNoticeNeeds(boolean noticeNeeds) {
		this.noticeNeeds = noticeNeeds;
	}

	public boolean isManagerNeeds() {
		return managerNeeds;
	}

	public void setManagerNeeds(boolean managerNeeds) {
		this.managerNeeds = managerNeeds;
	}

	/**
	 * Returns an empty string instead of calling into a missing login, so callers need no null
	 * check on loginInfo.
	 */
	public String getLoginUserId(){
		if(loginInfo==null)
		{
			return "";
		}
		return loginInfo.getUserId();
	}
	
	public LoginInfo getLoginInfo() {
		return loginInfo;
	}

	/**
	 * Needs setRequest first, since it opens the session. Writes the session attribute as well as
	 * the field; under the Servlet rules, passing null removes the attribute.
	 */
	public void setLoginInfo(LoginInfo loginInfo) {
		HttpSession session = request.getSession();
		session.setAttribute("LoginInfo", loginInfo);
		
		this.loginInfo = loginInfo;
	}

	public boolean isPost() {
		return isPost;
	}

	public void setPost(boolean post) {
		isPost = post;
	}

	public boolean isGet() {
		return isGet;
	}

	public void setGet(boolean get) {
		isGet = get;
	}

	/**
	 * Clears only the session attribute; the loginInfo field keeps its value, so getLoginInfo
	 * still returns the old login for the rest of this request.
	 */
	public void logout(){
		HttpSession session = request.getSession();
		session.removeAttribute("LoginInfo");
	}
	
	/**
	 * Checks the session rather than the field, so it reflects logout() at once.
	 */
	protected boolean isLogin(){
		boolean rtn = false;
		HttpSession session = request.getSession();
		
		if(session.getAttribute("LoginInfo")!=null)
		{
			rtn = true;
		}
		
		return rtn;
	}

	public WebBean getWebBean() {
		return webBean;
	}
	
	public void setWebBean(WebBean webBean) {
		this.webBean = webBean; 
	}
	
	/**
	 * A null result from Sup.deserialize leaves the controller with a fresh empty WebBean instead
	 * of null.
	 */
	public void setWebBeanFromSerialize(String param) throws AtareSysException{
		Object data = Sup.deserialize(param);
		if(data==null)
		{
			this.webBean = new WebBean();
		}
		else
		{
			this.webBean = (WebBean)Sup.deserialize(param);
		}
	}
	
	public HttpServletRequest getRequest() {
		return request;
	}

	public HttpServletResponse getResponse() {
		return response;
	}

	/**
	 * An IOException from the response is printed and rethrown wrapped in AtareSysException.
	 */
	public PrintWriter getWriter() throws AtareSysException {
		try {
			PrintWriter pw = getResponse().getWriter();
			return pw;
			
		} catch (IOException e) {
			//エラーとなった場合
			e.printStackTrace();
			throw new AtareSysException(e);
		}
	}
	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

	public void setResponse(HttpServletResponse response) {
		this.response = response;
	}

	public ServletContext getServletContext() {
		return servletContext;
	}

	public void setServletContext(ServletContext servletContext) {
		this.servletContext = servletContext;
	}

	/**
	 * Sets UTF-8 and, unless usecache is true, headers that stop browsers and proxies from reusing
	 * the page; addHeader keeps both no-cache and no-store as Cache-Control values. The bean is
	 * published right before dispatch so the JSP sees what doAction put in it. Any exception,
	 * including one from the JSP, is only printed, so service never sees it and no error page is
	 * shown.
	 */
	protected void forward(String jsp) {
		try {
			response.setCharacterEncoding("UTF-8");

			if (usecache==false) {				
				// キャッシュを無効にします
				response.setDateHeader("Last-Modified", Calendar.getInstance().getTime().getTime());
				response.setDateHeader("Expires", 0);
				response.setHeader("Pragma", "no-cache");
				response.setHeader("Cache-Control", "no-cache");
				response.addHeader("Cache-Control", "no-store");
			}

			request.setAttribute("webBean", webBean);
			request.getRequestDispatcher(jsp).forward(request, response);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Same header and bean handling as forward, but the JSP output is appended to the current
	 * response, so it can be called several times in one action.
	 */
	protected void include(String jsp) {
		try {
			response.setCharacterEncoding("UTF-8");

			if (usecache==false) {				
				// キャッシュを無効にします
				response.setDateHeader("Last-Modified", Calendar.getInstance().getTime().getTime());
				response.setDateHeader("Expires", 0);
				response.setHeader("Pragma", "no-cache");
				response.setHeader("Cache-Control", "no-cache");
				response.addHeader("Cache-Control", "no-store");
			}

			request.setAttribute("webBean", webBean);
			request.getRequestDispatcher(jsp).include(request, response);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * An IOException is printed and not rethrown, and code after the call still runs.
	 */
	protected void redirect(String url) {
		try {
			response.sendRedirect(url);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Called by HttpServletMain after the request, bean, referer and login are set and before any
	 * access flag is read, so flags must be set here to take effect.
	 */
	public abstract void doInit();

	/**
	 * Only delegates; HttpServletMain calls checkAuthority directly.
	 */
	protected boolean baseAuthority() throws AtareSysException {
		return checkAuthority();
	}
	
	/**
	 * 業務アクセス権限を確認します。trueとなった場合、doActionを続けて動かします。
	 * falseの場合、ここ以降に画面遷移先等を動かしてください。
	 * @return
	 */
	protected abstract boolean checkAuthority() throws AtareSysException;
	/**
	 * Runs only when checkAuthority returns true; any exception it throws is logged and answered
	 * with the error page by HttpServletMain.
	 */
	public abstract void doAction() throws Exception;

	protected String getServerPath()
	{
		HttpServletRequest request = getRequest();
		HashMap<String,String>urls = Sup.urlSplit(new String(request.getRequestURL()));
		
		if(urls.get("directory").isEmpty())
		{
			return urls.get("protocol")+"://"+urls.get("host")+"/";
		}
		return urls.get("protocol")+"://"+urls.get("host")+urls.get("directory")+"/";
	}

	/**
	 * Same split as getServerPath, but returns only the directory with a trailing slash, such as
	 * /app/, or an empty string at the root.
	 */
	protected String getServerDirectory()
	{
		HttpServletRequest request = getRequest();
		HashMap<String,String>urls = Sup.urlSplit(new String(request.getRequestURL()));
		
		if(urls.get("directory").isEmpty())
		{
			return "";
		}
		return urls.get("directory")+"/";
	}
	
	/**
	 * Holds the last key made by setF5Key in this controller; checks go through the session, not
	 * this field.
	 */
	private String f5Key = "";
	/**
	 * Issues a random UUID as a one-time key, stores it in the session with the marker value
	 * updatable_key and puts it in the bean under updatable_key so the page can send it back. Each
	 * call adds a new session entry, and older ones stay until checked or cleared.
	 */
	protected String setF5Key()
	{
		f5Key = UUID.randomUUID().toString();
		request.getSession().setAttribute(f5Key, "updatable_key");
		getWebBean().setValue("updatable_key", f5Key);
		return f5Key;
	}
	
	/**
	 * Removes the key from the session if present; an unknown key does nothing.
	 */
	protected void clearF5(String key)
	{
		Object ses = request.getSession().getAttribute(key);
		if(ses==null){return;}
			request.getSession().removeAttribute(key);
	}
	
	/**
	 * Returns false and consumes the key the first time it is seen with the marker value, and true
	 * when it is absent or holds another value. Example: after setF5Key yields k, checkF5(k)
	 * returns false and removes k, and a second checkF5(k) returns true.
	 */
	protected boolean checkF5(String key)
	{
		Object ses = request.getSession().getAttribute(key);
		if(ses==null){return true;}
		
		String val = request.getSession().getAttribute(key).toString();
		
		if(val.equals("updatable_key"))
		{
			request.getSession().removeAttribute(key);
			return false;
		}
		return true;
	}
	
	/**
	 * URLエンコーディング
	 * @param pStr
	 * @return
	 * @throws AtareSysException 
	 */
	protected String urlEncode(String pStr) throws AtareSysException
	{
		try {
			String rStr = "";
			// Uses form encoding, so a space becomes + and non-ASCII characters become
			// percent-encoded UTF-8 bytes.
			rStr = URLEncoder.encode(pStr, "UTF-8");
			
			return rStr;
		} catch (UnsupportedEncodingException e) {
			// エラーとなった場合
			e.printStackTrace();
			throw new AtareSysException(e);
		}
		
	}
	
	protected String urlDecode(String pStr) throws AtareSysException
	{
		try {
			String rStr = "";
			// Reverses urlEncode: + becomes a space and %XX sequences are read as UTF-8 bytes. A
			// malformed sequence raises IllegalArgumentException, which is not wrapped.
			rStr = URLDecoder.decode(pStr, "UTF-8");
			
			return rStr;
		} catch (UnsupportedEncodingException e) {
			// エラーとなった場合
			e.printStackTrace();
			throw new AtareSysException(e);
		}
		
	}
}
