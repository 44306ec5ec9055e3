package valledor.framework.log;

/**
 * Switch read by every Logger level; nothing is logged until a caller sets it.
 */
public class LogConfig {
	/**
	 * Public and not final, so any caller can turn logging on or off at run time.
	 */
	public static boolean enabled = false;
}
