/*
 * Adds no behavior to the support library's FileProvider; it only gives the provider a class of
 * its own.
 */
package com.sp.sdk.pokemon.dcjl3d;

import android.support.v4.content.FileProvider;

public class PokemonFileProvider  extends FileProvider {
    public PokemonFileProvider()
    {
        super();
    }
}
