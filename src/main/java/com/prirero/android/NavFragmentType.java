/*
 * Maps each navigation type string, such as 'blocks_nav', to the NavFragment subclass that renders
 * it. Every constant pairs a nav string with a fragment class, and fromString resolves an incoming
 * string to its constant by scanning the constants in declaration order. Callers can then read the
 * fragment class to build the screen, or use toString to get the nav string back. Strings that
 * match no entry fall back to UNKNOWN, whose fragment class is null.
 */
package com.prirero.android;

import com.prirero.android.fragments.BlocksListNavFragment;
import com.prirero.android.fragments.BlocksNavFragment;
import com.prirero.android.fragments.CameraNavFragment;
import com.prirero.android.fragments.CarouselNavFragment;
import com.prirero.android.fragments.ConversationNavFragment;
import com.prirero.android.fragments.DocumentNavFragment;
import com.prirero.android.fragments.EnumNavFragment;
import com.prirero.android.fragments.ListNavFragment;
import com.prirero.android.fragments.LoadingFragment;
import com.prirero.android.fragments.MailNavFragment;
import com.prirero.android.fragments.MediaNavFragment;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.fragments.NewMessageNavFragment;
import com.prirero.android.fragments.NoteNavFragment;
import com.prirero.android.fragments.PushVoteNavFragment;
import com.prirero.android.fragments.ScanNavFragment;
import com.prirero.android.fragments.ScannerNavFragment;
import com.prirero.android.fragments.SearchNavFragment;
import com.prirero.android.fragments.SessionsNavFragment;
import com.prirero.android.fragments.VoteCommentNavFragment;
import com.prirero.android.fragments.VrNavFragment;
import com.prirero.android.fragments.WebViewNavFragment;
import com.prirero.android.fragments.agenda.AgendaNavFragment;
import com.prirero.android.fragments.media.MediaGalleryFullscreenNavFragment;
import com.prirero.android.fragments.media.MediaGalleryGridNavFragment;
import com.prirero.android.meeting.newmeeting.NewMeetingNavUi;

/**
 * States for fragments in nav architecture
 * This Enum manages the available nav fragments that power the app, including their .js nav string
 * and their fragment class.
 */
public enum NavFragmentType {

  EnumNav("enum_nav", EnumNavFragment.class),
  BlocksNav("blocks_nav", BlocksNavFragment.class),
  /**
   * Constant names need not match their nav strings: BetterBlocksNav is reached only through
   * "blocks_list_nav".
   */
  BetterBlocksNav("blocks_list_nav", BlocksListNavFragment.class),
  CameraNav("camera_nav", CameraNavFragment.class),
  ConversationNav("conversation_nav", ConversationNavFragment.class),
  CarouselNav("carousel_nav", CarouselNavFragment.class),
  ListNav("list_nav", ListNavFragment.class),
  MailNav("mail_nav", MailNavFragment.class),
  NoteNav("note_nav", NoteNavFragment.class),
  NewMessageNav("newmessage_nav", NewMessageNavFragment.class),
  NewMeetingNav("newmeeting_nav", NewMeetingNavUi.class),
  SearchNav("search_nav", SearchNavFragment.class),
  ScanNav("scan_nav", ScanNavFragment.class),
  ScannerNav("scanner_nav", ScannerNavFragment.class),
  SessionsNav("sessionslist_nav", SessionsNavFragment.class),
  AgendaNav("agenda_nav", AgendaNavFragment.class),
  WebViewNav("webview_nav", WebViewNavFragment.class),
  VoteCommentNav("votecomment_nav", VoteCommentNavFragment.class),
  PushVote("push_voting_nav", PushVoteNavFragment.class),
  VrNav("vr_nav", VrNavFragment.class),
  DocumentNav("document_nav", DocumentNavFragment.class),
  MediaNav("media_nav", MediaNavFragment.class),
  MediaGridNav("media_gallery_grid_nav", MediaGalleryGridNavFragment.class),
  MediaFullscreenNav("media_gallery_fullscreen_nav", MediaGalleryFullscreenNavFragment.class),
  /**
   * The "downloading_nav" string is served by LoadingFragment, not a class named after the string.
   */
  LoadingNav("downloading_nav", LoadingFragment.class),
  /**
   * Fallback entry: its empty nav string means fromString("") also returns it, and its null
   * fragment class must be checked before instantiating a fragment.
   */
  UNKNOWN("", null);

  protected String navString;
  /**
   * The bound is checked at compile time, so every listed class, NewMeetingNavUi included, must
   * extend NavFragment.
   */
  protected Class<? extends NavFragment> fragmentClass;

  NavFragmentType(String navString, Class<? extends NavFragment> fragmentClass) {
    this.navString = navString;
    this.fragmentClass = fragmentClass;
  }

  public String getNavString() {
    return navString;
  }

  public Class<? extends NavFragment> getFragmentClass() {
    return fragmentClass;
  }

  /**
   * Returns the nav string instead of the constant name, so fromString(type.toString())
   * round-trips, whereas valueOf(type.toString()) would throw for constants such as EnumNav.
   */
  @Override
  public String toString() {
    return navString;
  }

  /**
   * Convert a Nav string (e.g. 'blocks_nav') to its enum constant by exact match.
   * Unknown Nav types are converted to UNKNOWN.
   */
  public static NavFragmentType fromString(String navString) {
    // If two constants ever shared a nav string, the one declared first would always win.
    for (NavFragmentType type : NavFragmentType.values()) {
      // Calling equals on the constant's own non-null string makes a null argument simply match
      // nothing, so fromString(null) returns UNKNOWN instead of throwing.
      if (type.navString.equals(navString)) {
        return type;
      }
    }
    return UNKNOWN;
  }
}
