/*
 * Connects FavoritesFragment's view fields to the views of its inflated layout: bind looks each
 * one up by id and stores it in the target, and unbind clears the same six fields. It writes the
 * fields directly, so they must stay non-private in the fragment.
 */
package com.dordarex.spikaenterprisev2.sidebar;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.dordarex.spikaenterprisev2.R;
import com.dordarex.spikaenterprisev2.view.ChooseUserGroupRoomView;

public class FavoritesFragment$$ViewBinder<T extends FavoritesFragment> implements ButterKnife.ViewBinder<T> {
    /**
     * Each lookup is required, so a layout missing one of these ids makes binding fail instead of
     * leaving a null field; castView then casts the found view to the field's declared type, such
     * as RecyclerView for rvFavorites.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.rvFavorites, "field 'rvFavorites'");
        target.rvFavorites = finder.castView(view, R.id.rvFavorites, "field 'rvFavorites'");
        view = finder.findRequiredView(source, R.id.pbLoadingFavorites, "field 'pbLoadingFavorites'");
        target.pbLoadingFavorites = finder.castView(view, R.id.pbLoadingFavorites, "field 'pbLoadingFavorites'");
        view = finder.findRequiredView(source, R.id.loadingFavoritesFragment, "field 'loadingFavoritesFragment'");
        target.loadingFavoritesFragment = finder.castView(view, R.id.loadingFavoritesFragment, "field 'loadingFavoritesFragment'");
        view = finder.findRequiredView(source, R.id.rlForFavoriteAnimation, "field 'rlForFavoriteAnimation'");
        target.rlForFavoriteAnimation = finder.castView(view, R.id.rlForFavoriteAnimation, "field 'rlForFavoriteAnimation'");
        view = finder.findRequiredView(source, R.id.animRlRemoveFavorite, "field 'animRlRemoveFavorite'");
        target.animRlRemoveFavorite = finder.castView(view, R.id.animRlRemoveFavorite, "field 'animRlRemoveFavorite'");
        view = finder.findRequiredView(source, R.id.rlChooseUserGroupRoomView, "field 'rlChooseUserGroupRoomView'");
        target.rlChooseUserGroupRoomView = finder.castView(view, R.id.rlChooseUserGroupRoomView, "field 'rlChooseUserGroupRoomView'");
    }

    /**
     * Drops every view reference that bind set, so the fragment holds no views after its layout is
     * gone; the fields cleared here must match the ones bind fills.
     */
    @Override
    public void unbind(T target) {
        target.rvFavorites = null;
        target.pbLoadingFavorites = null;
        target.loadingFavoritesFragment = null;
        target.rlForFavoriteAnimation = null;
        target.animRlRemoveFavorite = null;
        target.rlChooseUserGroupRoomView = null;
    }
}
