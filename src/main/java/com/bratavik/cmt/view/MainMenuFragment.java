/*
 * Builds the side menu's view and wires its four entries' clicks to the bound MainActivity, which
 * also receives the menu's new-message icon view. The activity may arrive before or after the view
 * exists. Whichever of setMainAct and onCreateView runs second does the wiring, so both orders end
 * up bound.
 */
package com.bratavik.cmt.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavik.cmt.R;
import com.bratavik.cmt.ui.MainActivity;

/** MainActivity的侧滑菜单：各菜单项的点击交给MainActivity处理，并把新消息提示图标交给它 */
public class MainMenuFragment extends Fragment {

    /**
     * Null until setMainAct runs; bindMenu dereferences it, so it is only called once this is set.
     */
    private MainActivity mMainAct;

    public static MainMenuFragment newInstance(MainActivity mainAct) {
        MainMenuFragment fragment = new MainMenuFragment();
        fragment.setMainAct(mainAct);
        return fragment;
    }

    /** 重建后由MainActivity重新绑定 */
    public void setMainAct(MainActivity mainAct) {
        mMainAct = mainAct;
        // When the view already exists, as when the activity rebinds after recreation, the menu is
        // wired now because onCreateView will not run again for that view.
        if (getView() != null) {
            bindMenu(getView());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_menu, container, false);
        // Without an activity the view stays unwired until setMainAct is called.
        if (mMainAct != null) {
            bindMenu(view);
        }
        return view;
    }

    /**
     * Each of the four ids must be in fragment_main_menu, otherwise findViewById returns null and
     * the listener call throws.
     */
    private void bindMenu(View view) {
        view.findViewById(R.id.task_history).setOnClickListener(mMainAct);
        view.findViewById(R.id.feedback).setOnClickListener(mMainAct);
        view.findViewById(R.id.setting).setOnClickListener(mMainAct);
        view.findViewById(R.id.call).setOnClickListener(mMainAct);
        mMainAct.setMsgCuingIcon(view.findViewById(R.id.menu_msg_cuing));
    }
}
