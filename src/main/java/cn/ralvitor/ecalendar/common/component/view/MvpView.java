/*
 * Screen actions a presenter may ask for. BaseActivity and BaseFragment each define methods with
 * these signatures.
 */
package cn.ralvitor.ecalendar.common.component.view;

public interface MvpView {

    void showToast(String msg);

    void showLogin(String msg);

    void goToLogin();

    void closePage();

    void showCheckNetError();

    void showNetException();

    void showLoadingDialog();

    void hideLoadingDialog();
}
