// Stand-in for the ViewAnimator library's AnimationListener
// (com.github.florent37.viewanimator.AnimationListener), written for this project. It has
// only the members the app calls.
package com.github.florent37.viewanimator;

public interface AnimationListener {

    interface Start {
        void onStart();
    }

    interface Stop {
        void onStop();
    }
}
