/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.framework.common.core;

public interface Diagnostic {
	enum Severity { ERROR }

	Severity getSeverity();

	String getMessage();
}
