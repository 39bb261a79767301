package com.prirero.android.fragments;

public class BlocksNavFragment extends TitleNavFragment {
}
