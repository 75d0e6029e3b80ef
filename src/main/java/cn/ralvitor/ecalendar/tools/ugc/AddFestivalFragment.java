/*
 * Hosts one of three child editors (birthday, memorial, countdown) in a single container, choosing
 * which one from a sub-category id in the launching intent. onCreateView reads the intent extras
 * once into a shared Bundle, and showTypeFragment then swaps the chosen child into the container,
 * creating it on first use and handing it that Bundle. The memorial and countdown children call
 * back through their listener methods to switch type via setType. trySave checks the current
 * child's required field and asks it to save. onSaveRequested shows an unsaved-changes dialog if
 * needed and otherwise closes the hosting activity.
 */
package cn.ralvitor.ecalendar.tools.ugc;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.NoticeDialog2;
import cn.ralvitor.ecalendar.common.AppState;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.notice.AddCountdownFragment;
import cn.ralvitor.ecalendar.tools.notice.AddMemorialFragment;
import cn.ralvitor.ecalendar.tools.notice.AddBirthdayFragment;

public class AddFestivalFragment extends Fragment implements View.OnClickListener, AddCountdownFragment.Listener, AddMemorialFragment.OnMemorialClickListener {
    private View rootView = null;
    private Activity activity = null;

    /**
     * Defaults to 1003 but is overwritten from the "data_sub_catid" extra in readIntentArgs, and
     * typeFromCatId turns it into the type.
     */
    public int subCatId = 1003;
    // 1 = birthday, 2 = memorial, 3 = countdown
    private int type = 1;

    /**
     * One dialog object serves both the empty-input prompt and the exit prompt, so each use sets
     * its own title, buttons and message. If type is outside 1–3, showInputDialog leaves the
     * message from the previous use in place.
     */
    private NoticeDialog2 dialog = null;

    private AddCountdownFragment countdownFragment;
    private AddMemorialFragment memorialFragment;
    private AddBirthdayFragment birthdayFragment;

    /**
     * The same Bundle object is passed to every child through setArguments. Keys must therefore be
     * in place before showTypeFragment first creates a child.
     */
    private Bundle args = new Bundle();

    /**
     * Chosen from the intent. When true and AppState.guidePreloadData is non-null, the children
     * get "isGuideAdd" instead of "data_id". Birthday and memorial saves also receive it.
     */
    public boolean preloadData = false;

    private void initViews() {
    }

    /**
     * Must run after readIntentArgs, because it reads type and preloadData and adds the last key
     * before the first child is built.
     */
    private void initArguments() {
        updateTypeUi(type);
        if (preloadData && AppState.guidePreloadData != null) {
            args.putBoolean("isGuideAdd", true);
        } else {
            // -1 means the extra is absent, so "data_id" is only put when the intent carries a
            // real id.
            int dataId = activity.getIntent().getIntExtra("data_id", -1);
            if (dataId != -1)
                args.putInt("data_id", dataId);
        }
        showTypeFragment(type);
    }

    private void updateTypeUi(int type) {
    }

    public static AddFestivalFragment newInstance() {
        return new AddFestivalFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so setup runs only on the first call, in the order intent
        // args, views, then arguments and the first child. Later calls detach the cached view from
        // its old parent, since Android refuses to add a view that already has one.
        if (rootView == null) {
            this.activity = getActivity();
            rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_add_festival, null);
            readIntentArgs();
            initViews();
            initArguments();
        } else {
            if (rootView.getParent() != null)
                ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    private void readIntentArgs() {
        subCatId = activity.getIntent().getIntExtra("data_sub_catid", 1003);
        type = typeFromCatId(subCatId);
        preloadData = activity.getIntent().getBooleanExtra("preloadData", false);

        args.putInt("year", activity.getIntent().getIntExtra("year", 0));
        args.putInt("month", activity.getIntent().getIntExtra("month", 0));
        args.putInt("date", activity.getIntent().getIntExtra("date", 0));
        args.putBoolean("isEdit", activity.getIntent().getBooleanExtra("isEdit", false));
    }

    /**
     * A child built here for the first time gets the shared args, and the memorial and countdown
     * children also get this fragment as listener. A child that already exists only gets its input
     * field focused or its keyboard shown.
     */
    private void showTypeFragment(int type) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        Fragment targetFragment = null;
        String targetTag = "";
        switch (type) {
            case 1:
                if (birthdayFragment == null) {
                    birthdayFragment = new AddBirthdayFragment();
                    birthdayFragment.setArguments(args);
                } else {
                    birthdayFragment.focusNameField();
                }
                targetFragment = birthdayFragment;
                targetTag = "addBirthdayFragment";
                break;
            case 2:
                if (memorialFragment == null) {
                    memorialFragment = new AddMemorialFragment();
                    memorialFragment.setArguments(args);
                    memorialFragment.setListener(this);
                } else {
                    memorialFragment.focusTitle();
                }
                targetFragment = memorialFragment;
                targetTag = "addMemorialFragment";
                break;
            case 3:
                if (countdownFragment == null) {
                    countdownFragment = new AddCountdownFragment();
                    countdownFragment.setArguments(args);
                    countdownFragment.setListener(this);
                } else {
                    countdownFragment.showKeyboard();
                }
                targetFragment = countdownFragment;
                targetTag = "addCountdownFragment";
                break;
            default:
                break;
        }
        // Every switch replaces the container and pushes an unnamed back-stack entry.
        // commitAllowingStateLoss lets the switch go through even after the activity has saved its
        // state.
        ft.replace(R.id.ll_contains, targetFragment, targetTag);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    public void reloadFragment() {
        showTypeFragment(type);
    }

    /**
     * Relies on the child for the current type having been created by showTypeFragment. Each child
     * type reports unsaved changes through its own method. A non-empty warning opens the exit
     * dialog and stops here, and only an empty one closes the activity.
     */
    public void onSaveRequested() {
        if (type == 1) {
            String warning = birthdayFragment.getUnsavedWarning();
            if (!TextUtils.isEmpty(warning)) {
                showExitDialog(warning);
                return;
            }
        } else if (type == 2) {
            String warning = memorialFragment.getExitWarning();
            if (!TextUtils.isEmpty(warning)) {
                showExitDialog(warning);
                return;
            }
        } else if (type == 3) {
            String warning = countdownFragment.getUnsavedChangesTip();
            if (!TextUtils.isEmpty(warning)) {
                showExitDialog(warning);
                return;
            }
        }
        ((EFragmentActivity) activity).close();
    }

    /**
     * Hides every child's keyboard first. An empty name or title opens the input prompt. A
     * birthday with an invalid phone only shows a toast. Otherwise the current child saves, and
     * the countdown save gets no preload flag.
     */
    public void trySave() {
        saveFragmentStates();
        if (type == 1) {
            if (birthdayFragment != null) {
                if (birthdayFragment.isNameEmpty()) {
                    showInputDialog();
                } else if (!birthdayFragment.isPhoneValid()) {
                    CalendarUtils.showToast(activity, R.string.phone_invalid);
                } else {
                    birthdayFragment.saveBirthday(preloadData);
                }
            }
        } else if (type == 2) {
            if (memorialFragment != null) {
                if (memorialFragment.isTitleEmpty()) {
                    showInputDialog();
                } else {
                    memorialFragment.save(preloadData);
                }
            }
        } else if (type == 3) {
            if (countdownFragment != null) {
                if (countdownFragment.isTitleEmpty()) {
                    showInputDialog();
                } else {
                    countdownFragment.save();
                }
            }
        }
    }

    /**
     * "Input" returns focus to the current child's field so the user can fill it in. "Cancel"
     * closes the activity without saving.
     */
    private void showInputDialog() {
        if (dialog == null)
            dialog = new NoticeDialog2(activity);
        dialog.setTitle(R.string.birth_dialog_title);
        dialog.setFirstButton(getString(R.string.birth_input), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) {
                    if (birthdayFragment != null)
                        birthdayFragment.focusNameField();
                } else if (type == 2) {
                    if (memorialFragment != null)
                        memorialFragment.focusTitle();
                } else if (type == 3) {
                    if (countdownFragment != null)
                        countdownFragment.showKeyboard();
                }
            }
        });
        dialog.setSecondButton(activity.getString(R.string.birth_cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EFragmentActivity) activity).close();
            }
        });
        if (type == 1) {
            dialog.setMessage(getString(R.string.birth_tip));
        } else if (type == 2) {
            dialog.setMessage(getString(R.string.birth_mem));
        } else if (type == 3) {
            dialog.setMessage(getString(R.string.birth_cnt));
        }


        dialog.show();
    }

    private void showExitDialog(String message) {
        if (dialog == null)
            dialog = new NoticeDialog2(activity);
        dialog.setTitle(R.string.wenxintishi);
        dialog.setMessage(message);
        // Save reruns trySave, so a still-empty field reuses this same dialog object as the input
        // prompt.
        dialog.setFirstButton(getString(R.string.note_save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trySave();
            }
        });
        dialog.setSecondButton(activity.getString(R.string.giveUp), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EFragmentActivity) activity).close();
            }
        });

        dialog.show();
    }

    /**
     * Returns early when the type is unchanged, so repeated calls add no extra transaction or
     * back-stack entry.
     */
    public void setType(int type) {
        if (this.type == type) return;
        this.type = type;
        updateTypeUi(type);
        showTypeFragment(type);
    }

    /**
     * Hides the soft keyboard of each child created so far, and skips children not yet created.
     */
    public void saveFragmentStates() {
        if (birthdayFragment != null)
            birthdayFragment.hideInputMethod();
        if (memorialFragment != null)
            memorialFragment.hideKeyboard();
        if (countdownFragment != null)
            countdownFragment.hideKeyboard();
    }

    /**
     * Always returns true, so the back press counts as handled. The activity is closed only while
     * this fragment is attached and the activity reference was captured in onCreateView.
     */
    public boolean onBackPressed() {
        if (isAdded() && activity != null) {
            ((EFragmentActivity) activity).close();
        }
        return true;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCountdownLayoutClick() {
        // The countdown child's callback switches to the memorial editor (type 2).
        setType(2);
    }

    @Override
    public void onMemorialClick() {
        // The memorial child's callback switches to the countdown editor (type 3), so the two
        // children toggle between each other.
        setType(3);
    }

    // Maps the sub category id from the intent to the fragment type
    private int typeFromCatId(int subCatId) {
        // 1003 maps to 1 (birthday), 1004 to 2 (memorial) and 1005 to 3 (countdown). Any other id,
        // for example 9999, falls back to 1.
        if (1003 == subCatId) {
            return 1;
        } else if (1005 == subCatId) {
            return 3;
        } else if (1004 == subCatId) {
            return 2;
        } else {
            return 1;
        }
    }
}
