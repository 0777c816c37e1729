package com.norvivia.app.brassheritage.Blog;

import com.norvivia.app.brassheritage.Dashboard.HomeFragment;

/**
 * The blog page is the posts feed of HomeFragment.
 */
public class BlogFragment extends HomeFragment {
}
