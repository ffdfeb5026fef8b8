/*
 * Wraps one ad-load request as a Runnable: the constructor only stores the loader, request config,
 * response data and load parameters. run() passes them, with the loader's adapterLoader, to
 * AdLoaderRunner.runLoad on whatever thread runs the task.
 */
package unnamed;

public final class AdLoadTask
implements Runnable {
    public final AdLoader loader;
    public final RequestConfig requestConfig;
    public final ResponseData responseData;
    public final LoadParams loadParams;

    public AdLoadTask(AdLoader adLoader, RequestConfig requestConfig, ResponseData responseData, LoadParams loadParams) {
        this.loader = adLoader;
        this.requestConfig = requestConfig;
        this.responseData = responseData;
        this.loadParams = loadParams;
    }

    @Override
    public final void run() {
        AdLoader adLoader = this.loader;
        RequestConfig requestConfig = this.requestConfig;
        ResponseData responseData = this.responseData;
        LoadParams loadParams = this.loadParams;
        AdLoaderRunner.runLoad(adLoader.adapterLoader, requestConfig, responseData, loadParams);
    }
}
