/*
 * Dagger members-injection binding for FileManager. attach requests the Bus binding by its key,
 * getDependencies lists it as a member dependency, and injectMembers assigns the resolved Bus to
 * the field. attach has to happen first, or mBus is null when injecting.
 */
package com.dratetia.pixelot.managers;

import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class FileManager$$InjectAdapter extends Binding<FileManager> implements MembersInjector<FileManager> {
  private Binding<Bus> mBus;

  public FileManager$$InjectAdapter() {
    super(null, "members/com.dratetia.pixelot.managers.FileManager", false, FileManager.class);
  }

  @Override public void attach(Linker linker) {
    mBus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", FileManager.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mBus);
  }

  @Override public void injectMembers(FileManager object) {
    object.mBus = mBus.get();
  }
}
