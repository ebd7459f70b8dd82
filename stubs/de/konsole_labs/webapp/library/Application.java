// Stand-in for the maker's web-app library base Application (not served by any registry): keeps
// the instance and the app's helpers and runs the app's start-up hooks.
package de.konsole_labs.webapp.library;

import de.konsole_labs.webapp.library.config.AppConfig;
import de.konsole_labs.webapp.library.config.DatabaseConfig;
import de.konsole_labs.webapp.library.interfaces.tracking.ATInternetModuleInterface;
import de.konsole_labs.webapp.library.utils.ResourceHelper;
import de.konsole_labs.webapp.library.utils.UIHelper;

public abstract class Application extends android.app.Application {

    private static Application instance;
    private final RbbOffboarding rbbOffboarding = new RbbOffboarding();
    protected DatabaseConfig mDatabaseConfig;
    protected AppConfig mAppConfig;
    private UIHelper uiHelper;
    private ResourceHelper resourceHelper;

    public static Application getInstance() {
        return instance;
    }

    public RbbOffboarding getRbbOffboarding() {
        return rbbOffboarding;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        uiHelper = getUiHelperInternal();
        resourceHelper = getResourceHelperInternal();
        initUploadService();
        firstAppStartSettings();
        if (this instanceof ATInternetModuleInterface) {
            ((ATInternetModuleInterface) this).initATInternetModule();
        }
    }

    protected abstract void firstAppStartSettings();

    protected abstract void initUploadService();

    protected abstract UIHelper getUiHelperInternal();

    protected abstract ResourceHelper getResourceHelperInternal();

    public abstract String getApplicationID();

    public abstract String getVersionName();

    public abstract int getVersionCode();
}
