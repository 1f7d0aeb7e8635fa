/*
 * Reacts only to VALUE events: it wraps the whole changed node, with the context's repo and path,
 * into a DataEvent. It then hands back runnables that later pass that snapshot, or a cancellation
 * error, to its QuerySpec. Two listeners count as the same only when both are of this type and
 * hold equal specs.
 */
package com.a.cache.query;

import com.client.cache.ChildChange;
import com.client.cache.DatabaseError;
import com.client.cache.QueryContext;
import com.client.cache.QuerySpec;
import com.client.cache.SdkInfo;
import com.client.cache.query.event.ChangeSnapshot;
import com.client.cache.query.event.DataEvent;

/** Value EventRegistration */
public class ValueEventListener extends EventRegistration {
  /**
   * The spec receives both data and cancellation callbacks, and its equality decides listener
   * identity.
   */
  final QuerySpec querySpec;

  public ValueEventListener(QuerySpec querySpec) {
    super();
    this.querySpec = querySpec;
  }

  @Override
  public boolean respondsTo(EventType eventType) {
    return eventType == EventType.VALUE;
  }

  @Override
  public boolean isSameListener(EventRegistration other) {
    // Any other listener type, or null, is never the same listener.
    if (!(other instanceof ValueEventListener)) {
      return false;
    }
    ValueEventListener otherListener = (ValueEventListener) other;
    return otherListener.querySpec.equals(querySpec);
  }

  @Override
  public DataEvent createEvent(ChangeSnapshot change, QueryContext context) {
    // The event pairs the whole node of the change with the context's repo and path.
    final SdkInfo ref = new SdkInfo(context.getRepo(), context.getPath());
    DataEvent res = new DataEvent(EventType.VALUE, this);
    res.setSnapshot(new ChildChange(ref, change.getNode()));
    return res;
  }

  @Override
  public Runnable getRaiseEventRunnable(final DataEvent dataEvent) {

    // Delivery is deferred: the spec sees nothing until a caller runs the returned runnable.
    return new Runnable() {

      @Override
      public void run() {
        querySpec.onDataChange(dataEvent.getSnapshot());
      }

    };
  }

  @Override
  public Runnable getCancelRunnable(final DatabaseError error) {
    return new Runnable() {

      @Override
      public void run() {
        querySpec.onCancelled(error);
      }

    };
  }

  @Override
  public String toString() {
    return "Value Event Listener";
  }

}
