package com.b.a;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.b.a.d.c.g;
import com.b.a.d.d.b.b;
import com.b.a.d.e;
import com.b.a.e.m;
import com.b.a.g.f;
import com.b.a.h.b.j;

/**
 * Typed builder. Each b(...) override of the base class forwards to the matching a(...) so that
 * chained calls return this type.
 */
public class a_2<ModelType>
    extends c_2<ModelType, g, com.b.a.d.d.e.a_2, b> {

  // Overrides of the base builder that forward to the typed methods below
  @Override
  public c_2 b(float sizeMultiplier) {
    return a(sizeMultiplier);
  }

  @Override
  public c_2 b(int width, int height) {
    return a(width, height);
  }

  @Override
  public c_2 b(Drawable value) {
    return a(value);
  }

  @Override
  public c_2 b(com.b.a.d.b.b_2 strategy) {
    return a(strategy);
  }

  @Override
  public c_2 b(com.b.a.d.b_2 requestListener) {
    return a(requestListener);
  }

  @Override
  public c_2 b(com.b.a.d.c_2 thumbnailRequest) {
    return a(thumbnailRequest);
  }

  @Override
  public c_2 b(e transitionFactory) {
    return a(transitionFactory);
  }

  /**
   * The cast is unchecked, so a model of another type is not rejected here.
   */
  @SuppressWarnings("unchecked")
  @Override
  public c_2 b(Object model) {
    return a((ModelType) model);
  }

  @Override
  public c_2 b(boolean skip) {
    return a(skip);
  }

  @Override
  public c_2 b(com.b.a.d.g[] transformations) {
    return a(transformations);
  }

  /**
   * c(int) reaches super.c through b(int), while d(int) below reaches super.d through a(int). The
   * letters cross on the way.
   */
  @Override
  public c_2 c(int resourceId) {
    return b(resourceId);
  }

  /**
   * Copies by casting the base class's g() result back to this type.
   */
  @Override
  public Object clone() {
    return d();
  }

  @Override
  public c_2 d(int resourceId) {
    return a(resourceId);
  }

  @Override
  public c_2 g() {
    return d();
  }

  a_2(Context context, Class<ModelType> modelClass,
      f<ModelType, g, com.b.a.d.d.e.a_2, b> streamModelLoader,
      e_2 loadProvider, m requestTracker,
      com.b.a.e.g lifecycle) {

    // b.class is passed to the base constructor alongside the loader and tracker.
    super(context, modelClass, streamModelLoader, b.class, loadProvider,
        requestTracker, lifecycle);

    // Applies the default set in c() during construction, so every instance starts with it.
    c();
  }

  @Override
  void e() {
    b();
  }

  @Override
  void f() {
    a();
  }

  public a_2<ModelType> a(float sizeMultiplier) {
    super.b(sizeMultiplier);
    return this;
  }

  public a_2<ModelType> a(
      e<g, com.b.a.d.d.e.a_2> transitionFactory) {
    super.b(transitionFactory);
    return this;
  }

  /**
   * Applies the transformation from c.c(). f() uses this, while e() uses b() with c.d().
   */
  public a_2<ModelType> a() {
    return a(new com.b.a.d.g[]{c.c()});
  }

  public a_2<ModelType> b() {
    return a(new com.b.a.d.g[]{c.d()});
  }

  @SuppressWarnings("unchecked")
  public a_2<ModelType> a(
      com.b.a.d.g<com.b.a.d.d.e.a_2>... transformations) {
    super.b(transformations);
    return this;
  }

  public final a_2<ModelType> c() {
    super.a(new com.b.a.h.a.a_2());
    return this;
  }

  public a_2<ModelType> a(int resourceId) {
    super.d(resourceId);
    return this;
  }

  public a_2<ModelType> a(Drawable value) {
    super.b(value);
    return this;
  }

  public a_2<ModelType> b(int resourceId) {
    super.c(resourceId);
    return this;
  }

  public a_2<ModelType> a(com.b.a.d.b.b_2 strategy) {
    super.b(strategy);
    return this;
  }

  public a_2<ModelType> a(boolean skip) {
    super.b(skip);
    return this;
  }

  public a_2<ModelType> a(int width, int height) {
    super.b(width, height);
    return this;
  }

  public a_2<ModelType> a(com.b.a.d.b_2<g> requestListener) {
    super.b(requestListener);
    return this;
  }

  public a_2<ModelType> a(com.b.a.d.c_2 thumbnailRequest) {
    super.b(thumbnailRequest);
    return this;
  }

  public a_2<ModelType> a(ModelType model) {
    super.b(model);
    return this;
  }

  @SuppressWarnings("unchecked")
  public a_2<ModelType> d() {
    return (a_2) super.g();
  }

  @Override
  public j<b> a(ImageView view) {
    return super.a(view);
  }

}
