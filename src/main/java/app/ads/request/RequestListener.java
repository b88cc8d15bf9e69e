/*
 * Receives an ad request to schedule; RequestDispatcher implements it.
 */
package app.ads.request;

/**
 * 请求监听器
 */
public interface RequestListener {

    void deliver(AdRequest2 request);

}
