/*
 * Supplies ViewPager pages from the host ExtensionPager's extension list, one page per entry. Each
 * page is built by the host's createExtension when the pager asks for it, and removed when the
 * pager discards it. The page view also serves as the page key, which isViewFromObject compares by
 * identity.
 */
package com.sylato.fleksy.gifs;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.sylato.fleksy.extensions.ui.BaseExtensionView;

final class GifPagerAdapter extends PagerAdapter {
   final ExtensionPager host;

   GifPagerAdapter(ExtensionPager inhost) {
      this.host = inhost;
   }

   /**
    * The byte argument is ignored; it only selects this overload.
    */
   GifPagerAdapter(ExtensionPager inhost, byte unused) {
      this(inhost);
   }

   @Override
   public final int getCount() {
      return this.host.extensions.size();
   }

   @Override
   public final boolean isViewFromObject(View view, Object object) {
      return view == object;
   }

   @Override
   public final void destroyItem(ViewGroup container, int position, Object object) {
      ViewPager pager = (ViewPager)container;
      pager.removeView((View) object);
   }

   // Makes the pager recreate every page when the data set changes.
   @Override
   public final int getItemPosition(Object setintviewpager) {
      return POSITION_NONE;
   }

   @Override
   public final Object instantiateItem(ViewGroup container, int position) {
      BaseExtensionView extension = this.host.createExtension(this.host.extensions.get(position));
      // When createExtension returns null, no view is added and null becomes the page key.
      if(extension != null) {
         container.addView(extension);
      }

      return extension;
   }
}
