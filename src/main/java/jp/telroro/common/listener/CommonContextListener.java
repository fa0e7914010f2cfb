/*
 * Servlet context listener that calls closeAllConnections on DbIsolate and then on DbBase when the
 * web application shuts down, and does nothing at startup.
 */
package jp.telroro.common.listener;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import jp.telroro.common.db.DbBase;
import jp.telroro.common.db.DbIsolate;

public class CommonContextListener implements ServletContextListener {

    @Override
    public void contextDestroyed(ServletContextEvent evt) {
    	DbIsolate.closeAllConnections();
    	DbBase.closeAllConnections();
    }

    @Override
    public void contextInitialized(ServletContextEvent evt) {

    }

}
