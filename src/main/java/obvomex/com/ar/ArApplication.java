package obvomex.com.ar;

import com.privania.visualintuition.sdk.app.VIApplication;

/**
 * The app's Application base: it is the AR SDK's VIApplication, which the camera screen expects
 * as its application (it holds the SDK callbacks and creates the SDK's asset folder on start).
 * Nothing is loaded at start; the AR screen loads its campaign when ArProxy opens it.
 */
public class ArApplication extends VIApplication {
}
