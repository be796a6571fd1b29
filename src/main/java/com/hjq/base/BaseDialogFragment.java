package com.hjq.base;

import androidx.fragment.app.DialogFragment;

/**
 * DialogFragment 基类，子类在 onCreateDialog 中构建对话框
 */
public class BaseDialogFragment extends DialogFragment {
}
