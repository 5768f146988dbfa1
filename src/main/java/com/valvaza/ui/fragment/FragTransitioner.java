/*
 * Shows and hides fragments in R.id.content_frame, at most one per fragment class, finding each
 * again through a tag equal to the class's simple name. showFragment looks the fragment up by tag,
 * creates it through its static newInstance when it is absent, and then adds or unhides it.
 * hideFragments hides only fragments that are already present and never creates one.
 */
package com.valvaza.ui.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.google.api.client.util.Lists;
import com.valvaza.R;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public class FragTransitioner {
    private FragTransitioner() {
    }

    public static <T extends Fragment> T showFragment(FragmentManager
            fragmentManager, Class<T> fragmentType, Object...
            newInstanceParams) {
        return showHideFragment(fragmentManager, fragmentType, true,
                newInstanceParams);
    }

    public static void hideFragments(FragmentManager fragmentManager,
            Class...
            fragmentTypes) {
        for (Class c : fragmentTypes) {
            showHideFragment(fragmentManager, c, false);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T getFragment(FragmentManager
            fragmentManager, Class<T> fragmentType, boolean
            create, Object... newInstanceParams) {
        // This tag matches the one showHideFragment uses when adding, so a fragment added once is
        // found on later calls.
        T frag = (T) fragmentManager.findFragmentByTag(fragmentType
                .getSimpleName());
        if ((frag == null) && create) {
            try {
                ArrayList<Class> classTypes = Lists.newArrayList();
                // The parameter types are the arguments' runtime classes, so newInstance must
                // declare exactly those types. A null argument throws here, and a declared
                // primitive or supertype is not matched.
                for (Object obj : newInstanceParams) {
                    classTypes.add(obj.getClass());
                }
                // A null receiver works because newInstance is static.
                frag =
                        (T) fragmentType.getMethod("newInstance", classTypes
                                .toArray
                                        (new Class[classTypes.size()]))
                                .invoke(null, newInstanceParams);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new IllegalArgumentException(
                        "Fragment must have a 'newInstance' " +
                                "static method.");
            } catch (IllegalAccessException e) {
                // On this failure and the next, the error is only printed and null is returned.
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return frag;
    }

    private static <T extends Fragment> T showHideFragment
            (FragmentManager fragmentManager, Class<T> fragmentType, boolean
                    show, Object... newInstanceParams) {
        T frag = getFragment(fragmentManager, fragmentType, show,
                newInstanceParams);
        FragmentTransaction t = fragmentManager.beginTransaction();
        if (show) {
            // Adds the fragment under the tag getFragment searches for; an added fragment that is
            // already visible gets no commit.
            if (!frag.isAdded()) {
                t.add(R.id.content_frame, frag, fragmentType
                        .getSimpleName()).commit();
            } else if (frag.isHidden()) {
                t.show(frag).commit();
            }
        } else {
            // Hiding skips fragments that were never created or are already hidden.
            if ((frag != null) && !frag.isHidden()) {
                t.hide(frag).commit();
            }
        }
        return frag;
    }

}
