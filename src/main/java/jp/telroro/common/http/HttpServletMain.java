/*
 * Single front servlet. For each request it maps the servlet path to a controller class, builds
 * it, fills its WebBean from multipart parts or request parameters, attaches the session login and
 * runs doInit. It then applies, in order, the login, notice, manager, http and https rules the
 * controller set, followed by checkAuthority and doAction. Any exception is logged with user and
 * request details and answered with the error page. The database connection is released in
 * finally, so this also happens after early returns.
 */
package jp.telroro.common.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jp.telroro.common.SystemProperties;
import jp.telroro.common.db.DbBase;
import jp.telroro.common.log.LogManager;
import jp.telroro.common.util.FileString;
import jp.telroro.common.util.Sup;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

//リクエストのパスから、対象のControllerインスタンスの作成を行います
public class HttpServletMain extends javax.servlet.http.HttpServlet {
	private static final long serialVersionUID = 7729461968944758367L;
	
	private static LogManager log = LogManager.getInstance();
	
	protected void service(HttpServletRequest request,HttpServletResponse response)
		throws 
			ServletException,
			IOException {
		
		String controllerNamespace = SystemProperties.getControllerNamespace();

		//URLの部分部分を取得
		String servletPath = request.getServletPath();
		// Example: servlet path /UserLogin.do becomes UserLogin and loads namespace.UserLogin.
		// Every slash and every .do is removed, so /a/B.do would look up aB.
		servletPath = servletPath.replace("/", "");
		servletPath = servletPath.replace(".do", "");
		
		ClassLoader cl = this.getClass().getClassLoader();
		HttpServlet controller = null;
		
		// Only exact GET and POST are flagged; other methods leave both false but still run the
		// controller.
		boolean isGet = request.getMethod().equals("GET");
		boolean isPost = request.getMethod().equals("POST");
		
		try {
			
			//日本語対応
			request.setCharacterEncoding("UTF-8");

			// The request encoding is set before any parameter is read, or form values would be
			// decoded with the container default. A GET to helloauthor, in any letter case, gets a
			// fixed HTML notice without a controller.
			if(isGet && servletPath.toLowerCase().equals("helloauthor"))
			{
				response.setCharacterEncoding("UTF-8");
				response.setContentType("text/html");
				PrintWriter pw = response.getWriter();
				pw.write("<html><body>&#169; 2023 Sample Systems Ltd. All rights reserved.</body></html>");
				pw.close();
				return;
			}

			
			//--------------------------------------------
			//Controller生成
			//--------------------------------------------
			Class<?> cls = null;
			try {
				// A missing class is logged with URL, referer and client host and answered with
				// the not-found page rather than the error page.
				cls = cl.loadClass(controllerNamespace + "."
						+ servletPath);
			} catch (ClassNotFoundException e) {

				log.error(
						HttpServletMain.class,
						"Controller is not found. Request URL="
								+ request.getRequestURL().toString() + " "
								+ "Referer=" + request.getHeader("REFERER")
								+ " " + "From=" + request.getRemoteHost());

				dispMissingUrl(request, response);
				return;
			}

			// newInstance needs a public no-argument constructor; a class that is not a
			// HttpServlet subclass fails the cast and reaches the error page through the outer
			// catch.
			controller = (HttpServlet) cls.newInstance();
			controller.setRequest(request);
			controller.setResponse(response);
			controller.setServletContext(getServletContext());
			
			//WebBeanのセット
			WebBean webBean = (WebBean)request.getAttribute("webBean");	//引継ぎ
			// A bean stored under webBean earlier in the same request, as before a forward to
			// another .do, is reused so its values carry over; otherwise the controller's own new
			// bean is used. Either way the local variable and controller.getWebBean() are the same
			// object, which the parameter code below relies on.
			if(webBean==null)
			{
				webBean = controller.getWebBean();	//新規作成
			}
			else
			{
				//前画面のデータを引継ぎ
				controller.setWebBean(webBean);	//初期化
			}
			
			// A missing Referer header is split from an empty string so urlSplit is never given
			// null.
			if (request.getHeader("REFERER") != null) {
				controller.setHttpReferer(Sup.urlSplit(request
						.getHeader("REFERER")));
			} else {
				controller.setHttpReferer(Sup.urlSplit(""));
			}
			controller.setRequestURL(Sup.urlSplit(request.getRequestURL()
					.toString()));
			
			// A referer host that differs from the request host is only logged at warn level; the
			// request still proceeds.
			if(controller.getHttpReferer()==null)
			{
				log.debug(
						HttpServletMain.class, 
						"Request URL="
						+ request.getRequestURL().toString() + " "
						+ "Referer=" + "NULL " 
						+ " From=" + request.getRemoteHost());
			}
			else if(controller.getHttpReferer().get("host").equals(controller.getRequestURL().get("host")))
			{
				//リファレンスOK
			}
			else
			{
				log.warn(
						HttpServletMain.class, 
						"Request URL="
						+ request.getRequestURL().toString() + " "
						+ "Referer=" + request.getHeader("REFERER") + " "
						+ "From=" + request.getRemoteHost());
			}
			
			//multi-part
			if (ServletFileUpload.isMultipartContent(request)) {
				// Create a new file upload handler
				//キー: フィールド名 → 内容、フィールド名_content → Content-Type、フィールド名_filename → ファイル名
				FileItemIterator iter = new ServletFileUpload().getItemIterator(request);
				// Parts are streamed in arrival order, and each is read fully into memory 8192
				// bytes at a time before the next part is reached.
				while (iter.hasNext()) {
				    FileItemStream item = iter.next();
				    
				    if(!item.isFormField())
				    {
				    	InputStream stream = item.openStream();
				    	
				    	ByteArrayOutputStream content = new ByteArrayOutputStream();
				    	
					    byte[] buffer = new byte[8192];
					    
					    int len;
					    while ((len = stream.read(buffer, 0, buffer.length)) != -1) {
					        content.write(buffer, 0, len);
					    }
					    
					    //ファイルの場合
					    webBean.setValue(item.getFieldName(), content.toByteArray());
					    webBean.setValue(item.getFieldName() + "_content", item.getContentType());
					    
					    //実際のファイル名
					    FileString fstr = new FileString(item.getName());
					    webBean.setValue(item.getFieldName() + "_filename", fstr.getFileName());
					    
				    }else
				    {
				    	
				    	//フィールドのデータの場合
				    	  InputStream stream = item.openStream();
				    	    ByteArrayOutputStream content = new ByteArrayOutputStream();
				    	    
				    	    byte[] buffer = new byte[8192];
				    	    
				    	    int len;
				    	    while ((len = stream.read(buffer, 0, buffer.length)) != -1) {
				    	        content.write(buffer, 0, len);
				    	    }
				    	  
				    		String fieldName = item.getFieldName();
				    		// Text fields are decoded as UTF-8 whatever charset the part declares.
				    		String value = content.toString("utf-8");
				    	    
				    		//存在チェック
		    	    		if(webBean.check(fieldName))
		    	    		{
		    	    			// A repeated field name becomes a String[] in arrival order: tag=a
		    	    			// then tag=b gives {a, b}, and a third tag=c gives {a, b, c}. If
		    	    			// the stored value is neither String nor String[], such as a
		    	    			// file's bytes, it is dropped and only the new text is kept.
		    	    			ArrayList<String> strArray = new ArrayList<String>();
		    	    			
		    	    			Object obj = webBean.object(fieldName);
		    	    			
		    	    			if(obj instanceof String[]){
		    	    				for(String val : (String[])obj)
		    	    				{
		    	    					strArray.add(val);
		    	    				}
		    	    			} else if(obj instanceof String){
		    	    				strArray.add((String)obj);
		    	    			}
		    	    			strArray.add(value);
		    	    			
		    	    			webBean.setValue(fieldName, strArray.toArray(new String[0]));
		    	    		}	else {
		    				    //フィールドの場合
		    				    webBean.setValue(item.getFieldName(), value);
		    	    		}
				    } 
				}
			}
			else
			{
				// Copies the container's parameter map, whose values are String[] even for single
				// values, so the bean holds arrays here but a plain String for a single multipart
				// field.
				controller.getWebBean().getWebValues().putAll(request.getParameterMap());
			}

			// Stored so a later forward to another .do in this request picks up the same bean
			// above.
			request.setAttribute("webBean", webBean);
			//--------------------------------------------
			//GET or POST
			//--------------------------------------------
			controller.setGet(isGet);
			controller.setPost(isPost);
			
			//--------------------------------------------
			//ログイン情報の確認
			//--------------------------------------------
			HttpSession session = request.getSession();
			LoginInfo loginInfo = (LoginInfo)session.getAttribute("LoginInfo");
			// Needs the request set above. It also writes the value back to the session, and a
			// null login leaves the attribute absent. doInit runs next, so the flags checked below
			// are the ones it set.
			controller.setLoginInfo(loginInfo);

			//初期処理
			controller.doInit();
			
			//--------------------------
			//URL情報
			//--------------------------
			HashMap<String,String>urls = Sup.urlSplit(new String(request.getRequestURL()));
			//キー: protocol, host, directory(末尾の/なし), file

			if(controller.isLoginNeeds() )
			{
				// Redirects to the login URL with before_doc set to the encoded file part of the
				// URL. getRequestURL has no query string, so the original parameters are not
				// passed on. Example: OrderList.do without a login goes to
				// UserLogin.do?before_doc=OrderList.do.
				if(loginInfo==null)
				{
					//セッション切れ： ログイン登録時に、直前参照ページに戻します。
					String param = urls.get("file");
					param = URLEncoder.encode(param, "UTF-8");
					String uri=LoginInfo.getLoginUrl();

					//==========================
					// ログイン画面を表示させる
					//==========================
					response.sendRedirect(uri+"?"+"before_doc="+param);
					
					return;
				}
				
				//通知確認(未読がある場合、通知情報画面へ)
				//==========================
				// 通知情報画面を表示させる
				//==========================
				if(controller.isNoticeNeeds() && loginInfo.isNoticeArrive())
				{
					// Reached only for logged-in users on controllers that need a login, so
					// notices are never checked on public pages.
					String param = urls.get("file");
					param = URLEncoder.encode(param, "UTF-8");
					String uri=LoginInfo.getNoticeUrl();

					response.sendRedirect(uri+"?"+"before_doc="+param);
					
					return;
				}
				
				//==============================
				// システム管理者が必要な場合だけ
				//==============================
				if(controller.isManagerNeeds() && loginInfo.isSystemManager() == false)
				{
					// A logged-in user without system-manager rights is sent to SessionTimeout.do
					// with the same before_doc parameter.
					String param = urls.get("file");
					param = URLEncoder.encode(param, "UTF-8");
					String uri="SessionTimeout.do";

					response.sendRedirect(uri+"?"+"before_doc="+param);
					
					return;
				}
			}
			
			//==================
			// httpにリダイレクト
			//==================
			if(controller.isHttpNeeds())
			{
				String protocol = urls.get("protocol");
				if(!"http".equals(protocol))
				{
					// The rebuilt URL keeps host, directory and file but not the query string.
					String uri = "http://" + urls.get("host") + urls.get("directory") + "/" + urls.get("file");
					//sendRedirectはスキームにも対応
					response.sendRedirect(uri);
					
					return;
				}
			}
			
			//==================
			// httpsにリダイレクト
			//==================
			if(controller.isHttpsNeeds())
			{
				String protocol = urls.get("protocol");
				if(!"https".equals(protocol))
				{
					// Same rebuild with the https scheme; after this redirect a browser repeats a
					// POST as a GET without its form data.
					String uri = "https://" + urls.get("host") + urls.get("directory") + "/" + urls.get("file");
					//sendRedirectはスキームにも対応
					response.sendRedirect(uri);
					
					return;
				}
			}
			
			
			//--------------------------------------------
			//ログイン後の業務使用権限がある際に処理を継続
			//--------------------------------------------
			if(controller.checkAuthority()==false)
			{
				//権限がない場合、doAction()はコールしない
				return;
			}
			
			//--------------------------------------------
			//画面設定
			//--------------------------------------------
			controller.doAction();
			
			
		} catch (Exception ex) {
			// Any exception from loading, parsing, the controller hooks or the redirects lands
			// here. The trace is printed, a message with user, client host, URL and referer is
			// logged, and the error page is sent.
			ex.printStackTrace();
			
			String msg=getErrorMsg(request, response);
			log.error(HttpServletMain.class, msg, ex);
			
			dispError(request,response,ex);
		}finally{

			//DB接続を切断しておく
			jp.telroro.common.db.DbBase.freeConnection();
			
		}
	}

	/**
	 * Reads the login from the session rather than a controller, so it also works when the failure
	 * came before a controller existed; the user lines are left out when nobody is logged in.
	 */
	private String getErrorMsg(HttpServletRequest request,HttpServletResponse response)
	{
		StringBuffer msg = new StringBuffer(2048);
		
		HttpSession session = request.getSession();
		LoginInfo loginInfo = (LoginInfo)session.getAttribute("LoginInfo");
		msg.append("システム異常発生\n\n");
		
		if (loginInfo != null) {
			msg.append("使用中ユーザID : ");
			msg.append(loginInfo.getUserId());
			msg.append("\n");
			msg.append("使用中ユーザ   : ");
			msg.append(loginInfo.getUserName());
			msg.append("\n\n");
		}
		msg.append("from : ");
		msg.append(request.getRemoteHost());
		msg.append("\n");
		msg.append("url : ");
		msg.append(request.getRequestURL().toString());
		msg.append("\n");
		msg.append("refer : ");
		msg.append(request.getHeader("REFERER"));
		msg.append("\n\n");
		
		return msg.toString();
	}

	/**
	 * Writes a fixed UTF-8 HTML page with the not-found title and text; if the writer cannot be
	 * obtained, it returns without output.
	 */
	protected void dispMissingUrl(HttpServletRequest request,
			HttpServletResponse response) {

		response.setContentType("text/html;charset=UTF-8");
		PrintWriter out = null;
		try {
			out = response.getWriter();
		} catch (Exception e) {
			return;
		}

		StringBuffer sb = new StringBuffer();
		sb.append("<html>");
		sb.append("<head>");
		sb.append("<title>" + "存在しないコンテンツです" + "</title>");
		sb.append("</head>");
		sb.append("<body>");
		sb.append("<p>");
		sb.append("存在しないコンテンツです");
		sb.append("</p>");

		out.println(new String(sb));
		out.close();
	}

	protected void dispError(HttpServletRequest request,
			HttpServletResponse response,Exception ex) {

		// Uses the configured error JSP when its path is non-empty, passing the exception as
		// request attribute Exception with no-cache headers; Expires is 1 January 1970 in the
		// server's time zone. Without a JSP, the same fixed page as dispMissingUrl is written. A
		// failure while forwarding is only printed.
		String errorJsp = SystemProperties.getErrorJsp();
		
		if(errorJsp!=null&&errorJsp.length()!=0){
			try {
				response.setCharacterEncoding("UTF-8");
				Calendar now = Calendar.getInstance();
				Calendar exp = Calendar.getInstance();
				exp.set(1970, 0,1,0,0,0);
				// キャッシュを無効にします
				response.setDateHeader("Last-Modified", now.getTime().getTime());
				response.setDateHeader("Expires", exp.getTime().getTime());
				response.setHeader("pragma", "no-cache");
				response.setHeader("Cache-Control", "no-cache");
				
				request.setAttribute("Exception", ex);

				request.getRequestDispatcher(errorJsp).forward(request, response);
			} catch (Exception e) {
				ex.printStackTrace();
			}
			
		}
		else{
			response.setContentType("text/html;charset=UTF-8");
			PrintWriter out = null;
			try {
				out = response.getWriter();
			} catch (Exception e) {
				return;
			}
			StringBuffer sb = new StringBuffer();
			sb.append("<html>");
			sb.append("<head>");
			sb.append("<title>" + "存在しないコンテンツです" + "</title>");
			sb.append("</head>");
			sb.append("<body>");
			sb.append("<p>");
			sb.append("存在しないコンテンツです");
			sb.append("</p>");
	
			out.println(new String(sb));
			out.close();
		    
		}
	}
}
