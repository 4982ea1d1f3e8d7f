/* Stand-in for the workbench's extension framework: not the real thing. A plain host session. */
package com.obvezo.core.session;

import com.obvezo.core.application.callback.AttributeCallbackResponse;
import com.obvezo.core.application.callback.GenerateAslExpressionResponse;
import com.obvezo.framework.common.application.Application;
import com.obvezo.framework.common.session.SessionCallbackRequest;
import com.obvezo.framework.ui.common.UISession;
import com.obvezo.framework.ui.swing.FrameworkSwingSupport;
import com.spss.ae.aslhelpers.AslExpression;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The host's session: answers attribute requests from the attributes set on it, turns CLEM text into an
 * expression (refusing an empty one), and reports every request it is handed (help links among them).
 */
public class DefaultSession implements UISession {
	private final String applicationName;
	private final Map<String, Object> attributes = new HashMap<String, Object>();
	private final List<SessionCallbackRequest> requests = new ArrayList<SessionCallbackRequest>();

	public DefaultSession(String applicationName) {
		this.applicationName = applicationName;
		attributes.put("stream.datetimeformat", "yyyy-MM-dd HH:mm:ss");
		attributes.put("application.locale", Locale.ENGLISH);
	}

	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	/** The requests handed to this session so far. */
	public List<SessionCallbackRequest> getRequests() {
		return requests;
	}

	@Override
	public Application getApplication() {
		return () -> applicationName;
	}

	@Override
	public Locale getResourceLocale() {
		return (Locale) attributes.get("application.locale");
	}

	@Override
	public Object getFrameworkUISupport() {
		return new FrameworkSwingSupport(this);
	}

	@Override
	public boolean handleCallback(SessionCallbackRequest request, Object response) {
		requests.add(request);
		System.out.println("host: " + request.getCallbackType() + " " + request.getRequest());
		switch (request.getCallbackType()) {
		case get_attribute:
			if (!attributes.containsKey(request.getRequest()))
				return false;
			((AttributeCallbackResponse) response).setAttribute(attributes.get(request.getRequest()));
			return true;
		case get_date_time_formats:
			((AttributeCallbackResponse) response).setAttribute(attributes.get("stream.datetimeformat"));
			return true;
		case generate_asl_expression:
			String clem = String.valueOf(request.getRequest()).trim();
			if (clem.isEmpty()) {
				((GenerateAslExpressionResponse) response).setErrorMessage("The expression is empty");
				return false;
			}
			((GenerateAslExpressionResponse) response).setAslExpression(
					Boolean.TRUE.equals(request.getProperty("isAggregateExpr")) ? new AslExpression(clem) : clem);
			return true;
		default:
			return true;
		}
	}
}
