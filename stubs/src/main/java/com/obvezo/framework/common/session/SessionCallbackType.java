/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.framework.common.session;

public enum SessionCallbackType { invoke_native_help, get_date_time_formats, get_attribute, generate_asl_expression }
