package com.mivorio.dev337735.app647422;

/**
 * Base of the screens that show a list.
 */
public abstract class MivorioRecyclerActivity extends MivorioActivity {
}
