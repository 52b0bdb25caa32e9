package a4;

import com.bravaren.template.TemplateApplication;

// Started once per run by BaseActivity to fill TemplateApplication.offers; no offer network is part of the project, so the list stays empty.
public class StartupThread extends Thread {

    public StartupThread(TemplateApplication application) {
    }
}
