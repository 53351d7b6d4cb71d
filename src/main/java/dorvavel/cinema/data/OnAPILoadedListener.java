/*
 * Callbacks that report when an API load starts, succeeds, or fails with a message.
 */
package dorvavel.cinema.data;

public interface OnAPILoadedListener {

    void onAPISuccesLoad();

    void onAPIFailedLoad(String message);

    void onAPIStartLoad();
}
