/*
 * Callback that receives true for the yes button and false for no.
 */
package dorvavel.cinema.dialog;

public interface OnConfirmDialog {
    public void isConfirmed(boolean iKonfirm);
}
