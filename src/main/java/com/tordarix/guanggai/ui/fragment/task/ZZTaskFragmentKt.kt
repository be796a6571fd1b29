package com.tordarix.guanggai.ui.fragment.task

/**
 * These are private to this file, so code in other files cannot read these keys.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
