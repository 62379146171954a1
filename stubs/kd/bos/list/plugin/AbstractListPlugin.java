// Stand-in for the host platform, written from this project's calls.
package kd.bos.list.plugin;

import kd.bos.form.events.*;
import kd.bos.form.plugin.AbstractFormPlugin;

public class AbstractListPlugin extends AbstractFormPlugin {

    public void filterContainerInit(FilterContainerInitArgs args) { }
    public void setFilter(SetFilterEvent e) { }
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) { }
    public void billListHyperLinkClick(HyperLinkClickArgs args) { }
    public void beforeQueryOfExport(BeforeQueryOfExportEvent e) { }
    public void afterQueryOfExport(AfterQueryOfExportEvent e) { }
    public void beforeExportFile(BeforeExportFileEvent e) { }
}
