/*
 * Callback that receives the Tag the user clicked.
 */
package com.ixrovel.themelibrary;

public interface TagClickListener {
  void onTagClick(Tag tag);
}
