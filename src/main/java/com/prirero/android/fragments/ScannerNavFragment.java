package com.prirero.android.fragments;

public class ScannerNavFragment extends TitleNavFragment {
}
