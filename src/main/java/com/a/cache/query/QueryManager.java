package com.a.cache.query;

import com.client.cache.CompletionListener;
import com.client.cache.DatabaseError;
import com.client.cache.QueryContext;
import com.client.cache.SdkInfo;
import com.client.cache.snapshot.ChildrenNode;
import com.client.cache.snapshot.Node;
import com.client.cache.snapshot.NodeChildVisitor;
import com.client.cache.snapshot.NodeFactory;
import com.client.cache.utilities.ComponentLogger;
import com.client.cache.utilities.writes.WriteRecord;
import com.a.cache.query.ImmutableTree;
import com.client.cache.query.tree.TreeFilter;
import com.a.cache.query.TreeVisitor;
import com.client.cache.query.view.CancelCallback;
import com.client.cache.query.view.ChangeListener;
import com.client.cache.query.event.ChangeSnapshot;
import com.client.cache.query.view.DefaultViewRegistration;
import com.client.cache.query.view.IndexedViewRegistration;
import com.client.cache.query.view.QueryTag;
import com.client.cache.query.view.View;
import com.client.cache.query.view.ViewRegistration;
import com.client.cache.query.view.ViewState;
import com.client.cache.query.view.ViewUpdater;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QueryManager {

  private ViewFactory viewFactory;
  /**
   * The QueryTree is a tree representation of the queries views.
   */
  private ImmutableTree<View> queryTree;
  ComponentLogger logger;

  private AppContext loggerFactory;

  SyncTree syncer;

  /**
   * This is the current server cache.
   */
  private Node serverCache;

  /**
   * serverCache starts as the factory's current node. raiseEvents diffs each later node against
   * it.
   */
  QueryManager(SyncTree syncer, ViewFactory viewFactory, AppContext loggerFactory) {
    this.loggerFactory = loggerFactory;
    this.logger = loggerFactory.getLogger("ViewManager");
    this.syncer = syncer;
    this.viewFactory = viewFactory;
    this.queryTree = new ImmutableTree<View>();
    this.serverCache = viewFactory.getNode();
  }

  public void addEventCallback(QueryContext queryContext,
      EventRegistration eventRegistration) {

    Path queryPath = queryContext.getPath();
    final ImmutableTree<View> subTree = queryTree.getChild(queryPath);
    logger.debug("Adding " + eventRegistration.toString() + " callback for path: "
        + queryPath);

    // Do the initial setup of the view if it's not there.
    View state = subTree.getValue();
    if (state == null) {
      state = new View(queryPath);
      subTree.setValue(state);
    }
    // A view that is already complete for this tag only gains the event registration. Otherwise a
    // new registration is built and registered first.
    if (!state.isCompleteFor(queryContext.getTag())) {

      final ViewRegistration viewRegistration = createEventRegistration(queryContext,
          viewFactory.getNodeAt(queryPath), loggerFactory);
      addRegistration(subTree, viewRegistration);
      viewRegistration.addEventRegistration(eventRegistration);

      // If a view reached by anyMatch already holds a complete registration, the data is covered
      // and the new registration is activated at once.
      boolean parentSet = subTree.anyMatch(new TreeFilter<View>() {

        @Override
        public boolean accept(ImmutableTree<View> tree) {
          View state = tree.getValue();
          if (state != null) {
            ViewRegistration r = state.getCompleteRegistration();
            return r != null && r.isComplete();
          }
          return false;
        }

      }, true);

      boolean clean = true;

      if (parentSet) {
        clean = false;
      } else if (syncer == null) {
        // without a sync tree, the registration is activated only when data is present
        Node nodeAtQuery = viewFactory.getNodeAt(queryPath);
        if (!nodeAtQuery.isEmpty()) {
          clean = false;
        }
      }
      if (!clean) {
        viewRegistration.activate();
      }
    } else {
      state.getRegistration(queryContext.getTag())
          .addEventRegistration(eventRegistration);
    }
  }

  /**
   * Removes an event registration from the view at the query's path
   * @param queryContext query whose view is affected
   * @param eventRegistration registration to remove, or null to remove all
   * @return paths collected for the view, or null
   */
  public List<Path> removeEventCallback(QueryContext queryContext,
      EventRegistration eventRegistration) {
    Path queryPath = queryContext.getPath();
    final ImmutableTree<View> subTree = queryTree.getChild(queryPath);
    final View state = subTree.getValue();
    List<Path> res = null;

    if (state != null) {
      // A null registration clears every tag of the view, not only this query's tag.
      QueryTag tag = (eventRegistration != null) ? queryContext.getTag() : null;
      res = removeRegistrations(state, tag, eventRegistration);
    }
    return res;
  }

  /**
   * @param node the new server cache
   */
  void setServerCache(Node node) {
    this.serverCache = node;
  }

  /**
   * Helper to check for complete views
   * @param subTree subtree to check
   * @return true if a matching view is complete
   */
  private boolean isCompleteAt(ImmutableTree<View> subTree) {
    return subTree.anyMatch(new TreeFilter<View>() {
      @Override
      public boolean accept(ImmutableTree<View> tree) {
        View state = tree.getValue();
        return state != null && state.isComplete();
      }
    });
  }

  /**
   * Does the actual registration of the query
   * @param subTree subtree in the ViewFactory
   * @param registration the registration of the events
   */
  private void addRegistration(ImmutableTree<View> subTree,
      ViewRegistration registration) {
    View state = subTree.getValue();
    // A complete view, or complete coverage found by isCompleteAt, needs no new listen, so the
    // registration is just stored.
    if (state.isComplete() || isCompleteAt(subTree)) {
      // We are a complete view trivially. We don't
      // need to establish a new listen; we can simply apply it to the
      // hierarchy
      state.putRegistration(registration.getTag(), registration);

    } else {
      // The tags are copied before the new registration is added, so stopListening never drops the
      // new tag. A cancelled view has no listens to stop.
      Set<QueryTag> currentTags = null;
      if (!state.isCancelled()) {
        // look for tags we should stop listening against.
        currentTags = new HashSet<QueryTag>(state.getTags());
      }

      state.putRegistration(registration.getTag(), registration);
      // The new listen is started here, before the old tags are stopped.
      state.setCancelCallback(createCancelCallback(state));
      if (currentTags != null) {
        syncer.stopListening(registration.getContext().getPath().toString(),
            currentTags);
      }
    }

    // A complete view covers its descendants, so their registrations are cleared to avoid
    // duplicate events.
    if (state.isComplete()) {
      // clear our state of duplicates
      subTree.forEachDescendant(new TreeVisitor<View>() {

        @Override
        public void visit(ImmutableTree<View> childTree) {
          View ds = childTree.getValue();
          if (ds != null) {
            ds.clearRegistrations();
          }
        }

      });
    }
  }

  /**
   * Starts listening for the view when there is a sync tree
   * @param state view to listen for
   * @return callback that cancels the listen
   */
  private CancelCallback createCancelCallback(final View state) {
    CancelCallback cancel;

    if (syncer != null) {
      final Path path = state.getPath();
      // The tags and the complete flag are taken now, so later changes to the view do not affect
      // the reply.
      final Set<QueryTag> tags = new HashSet<QueryTag>(state.getTags());
      final Boolean complete = state.isQueryComplete();

      RemovalHandler removalHandler = new RemovalHandler(this, tags, state);
      cancel = removalHandler;

      CompletionListener callback = new CompletionListener() {
        @Override
        public void onComplete(DatabaseError error, SdkInfo info) {
          // On error every registration is cancelled. On success nothing is applied if the
          // returned handler already ran, so a listen stopped before its reply neither marks views
          // complete nor activates registrations.
          if (error != null) {
            logger.debug("Adding a listener failed for " + state.getPath());
            // if there was an error, then we need to clear the listener.
            notifyCancelled(state, error);
          } else if (!removalHandler.removed) {
            if (complete) {
              setQueryComplete(path, true);
            } else {
              for (QueryTag tag : tags) {
                ViewRegistration r = state.getRegistration(tag);
                if (r != null) {
                  r.activate();
                }
              }
            }
          }
        }
      };

      syncer.startListening(state, callback);
    } else {
      // nothing to do as there is no sync tree
      cancel = new CancelCallback() {
        @Override
        public void run() {
        }
      };
    }
    return cancel;
  }

  /**
   * @param state a query state
   * @param error error returned by broker
   */
  private void notifyCancelled(View state, DatabaseError error) {
    for (ViewRegistration registration : state.getRegistrations()) {
      registration.cancel(error);
    }
    // Afterwards every registration of the view is removed, using a null tag and a null
    // registration.
    removeAllRegistrations(state);
  }

  /**
   * @param path path being changed
   * @param changedPaths paths whose views are marked incomplete while their changes are applied
   */
  public void raiseEvents(Path path, final List<Path> changedPaths) {

    logger.debug("Raising events for " + path.toString());
    // Java evaluates arguments left to right, so the old cache is passed first and the field then
    // holds the new node. Swapping these would diff the new node against itself.
    ViewUpdater.applyUpdate(serverCache, this.serverCache = viewFactory.getNode(), path,
        queryTree, new ChangeListener() {

          @SuppressWarnings("synthetic-access")
          @Override
          public void onChange(Path p, Node node, List<ChangeSnapshot> changes) {
            logger.debug("Doing onDiff with changes: " + (changes == null ? "null changes" : changes.toString()));
            // A view under both path and a changed path is marked incomplete while its changes
            // apply, then complete again.
            if (path.contains(p)) {
              boolean markPartial = false;
              for (Path changed : changedPaths) {
                if (changed.contains(p)) {
                  markPartial = true;
                  break;
                }
              }
              if (markPartial) {
                setQueryComplete(p, false);
              }
              applyChanges(p, node, changes);

              if (markPartial) {
                setQueryComplete(p, true);
              }
            } else {
              applyChanges(p, node, changes);
            }
          }
        });

    // Every view at and below path ends up marked complete.
    setQueryComplete(path, true);
  }

  /**
   * Marks the views at and below a path complete
   * @param path root path
   * @param complete flag passed on to the tree traversal
   */
  private void setQueryComplete(Path path, final boolean complete) {
    logger.debug("Marking queries complete for " + path.toString());
    ImmutableTree<View> subTree = queryTree.getChild(path);
    subTree.forEachDescendant(new TreeVisitor<View>() {
      @Override
      public void visit(ImmutableTree<View> node) {
        View state = node.getValue();
        logger.debug("Marking queryMap complete:" + state);
        if (state != null) {
          state.markComplete();
        }
      }
    }, complete,
        true);
  }

  /**
   * @param path
   * @param node
   * @param changes
   */
  private void applyChanges(Path path, Node node, List<ChangeSnapshot> changes) {
    ImmutableTree<View> subTree = queryTree.getChild(path);
    View state = subTree.getValue();
    if (state != null) {
      for (ViewRegistration registration : state.getRegistrations()) {
        registration.applyChanges(node, changes);
      }
    }
  }

  /**
   * Get events for this change
   * @param path path to recompute change
   * @param serverData new server data at path
   * @param viewFactory factory to create view
   */
  public List<WriteRecord> getInitialEvents(Path path,
      final Node serverData,
      ViewFactory viewFactory) {
    // find all the tagless queries at this location or higher
    List<WriteRecord> events = findCompleteViewEvents(path, serverData,
        viewFactory);

    // A lone empty write, or empty server data, is returned as it stands.
    if (events.size() == 1 && (events.get(0).getNode().isEmpty()
        || serverData.isEmpty())) {
      // A single empty write, or empty server data, needs no further events.
    } else {
      final ImmutableTree<View> rTree = queryTree.getChild(path);
      final View queryState = rTree.getValue();

      if (queryState != null) {
        // A complete query takes the whole server data as one write at path.
        if (queryState.isQueryComplete()) {
          // we have a complete query.
          WriteRecord we = new WriteRecord(serverData, path);
          events.add(we);
        } else {
          // compute a data diff
          List<WriteRecord> cacheEvents = getEventsForCache(queryState, rTree,
              serverData, viewFactory);
          events.addAll(cacheEvents);
        }
      } else {
        // there is no view here. nodes rooted here are incomplete
        List<WriteRecord> serverEvents = getEventsFromServer(serverData, rTree,
            viewFactory);
        events.addAll(serverEvents);
      }
    }
    return events;
  }

  /**
   * Consolidate events from cache
   * @param queryState
   * @param rTree
   * @param serverData
   * @param viewFactory
   * @return
   */
  private List<WriteRecord> getEventsForCache(View queryState,
      ImmutableTree<View> rTree, Node serverData, ViewFactory viewFactory) {
    Path queryPath = queryState.getPath();

    Map<String, ViewState> viewStates = computeViewStates(queryPath, queryState,
        serverData, viewFactory);
    // The snapshot holds only children that are in view or entering it. It is put first, ahead of
    // the per-child writes. Example: a IN_VIEW and b LEAVING_VIEW give [snapshot {a} at query
    // path, empty at query/b, then b's subtree writes].
    Node completeSnapshot = NodeFactory.emptyNode();
    Iterator<Map.Entry<String, ViewState>> it = viewStates.entrySet().iterator();
    List<WriteRecord> events = new ArrayList<WriteRecord>();

    while (it.hasNext()) {
      Map.Entry<String, ViewState> entry = it.next();
      String key = entry.getKey();
      ViewState viewState = entry.getValue();
      Path path = new Path(key);
      if (viewState == ViewState.IN_VIEW || viewState == ViewState.ENTERING_VIEW) {
        // We are inside the view
        // always take the new data
        completeSnapshot = completeSnapshot.updateChild(path,
            serverData.getChild(key));
      } else if (viewState == ViewState.LEAVING_VIEW) {
        // we've left the view,
        // leave a trail, the child path has to be erased.
        WriteRecord leave = new WriteRecord(NodeFactory.emptyNode(), queryPath.child(key));
        events.add(leave);
        // then do a lookup

        List<WriteRecord> relevantEvents = getEventsFromServer(
            serverData.getChild(path), rTree.getChild(path), viewFactory);
        events.addAll(relevantEvents);
      } else {
        // node is destined for something outside our view.

        List<WriteRecord> relevantEvents = getEventsFromServer(
            serverData.getChild(path), rTree.getChild(path), viewFactory);
        events.addAll(relevantEvents);
      }
    }
    WriteRecord dataEvent = new WriteRecord(completeSnapshot, queryPath);
    events.add(0, dataEvent);
    return events;
  }

  /**
   * Scan for possibly startup events.
   * @param path
   * @param serverData
   * @param viewFactory
   * @return
   */
  private List<WriteRecord> findCompleteViewEvents(Path path, final Node serverData,
      ViewFactory viewFactory) {
    ImmutableTree<View> rTree = queryTree.getChild(path);
    ImmutableTree<View> ancestor = rTree.getParent();
    List<WriteRecord> events = new ArrayList<WriteRecord>();

    // Walks from the nearest ancestor up to the root. A complete ancestor, or one that keeps the
    // child in view, replaces everything gathered so far with a single write of serverData. A
    // leaving child adds an empty write and the walk goes on.
    while (ancestor != null) {
      View ancestorQueryState = ancestor.getValue();

      if (ancestorQueryState != null) {
        if (ancestorQueryState.isQueryComplete()) {
          // we regenerate the entire snapshot
          events = new ArrayList<WriteRecord>();
          WriteRecord we = new WriteRecord(serverData, path);
          events.add(we);
          break;
        } else {
          // now compute the eventCache events
          Map<String, ViewState> viewStateCombo = computeViewStates(path,
              ancestorQueryState, serverData, viewFactory);
          // childKey names the child of this ancestor on the way down to path.
          String childKey = rTree.getName();
          if (viewStateCombo.containsKey(childKey)) {
            ViewState viewState = viewStateCombo.get(childKey);
            if (viewState == ViewState.IN_VIEW
                || viewState == ViewState.ENTERING_VIEW) {
              // serverData is sufficient to generate the write this location

              events = new ArrayList<WriteRecord>();
              WriteRecord we = new WriteRecord(serverData, path);
              events.add(we);
              break;
            } else if (viewState == ViewState.LEAVING_VIEW) {
              WriteRecord we = new WriteRecord(NodeFactory.emptyNode(), path);
              events.add(we);
            }
          }
        }

      }
      rTree = ancestor;
      ancestor = ancestor.getParent();
    }

    return events;
  }


  /**
   * @param serverData
   * @param queryTree
   * @param viewFactory
   * @return
   */
  private List<WriteRecord> getEventsFromServer(final Node serverData,
      final ImmutableTree<View> queryTree, final ViewFactory viewFactory) {
    List<WriteRecord> events;
    final View queryState = queryTree.getValue();

    if (queryState != null) {
      if (queryState.isQueryComplete()) {
        // Fixed-size list. Callers only copy it into other lists.
        events = Arrays.asList(new WriteRecord(serverData, queryTree.getPath()));
      } else {
        events = getEventsForCache(queryState, queryTree, serverData, viewFactory);
      }
    } else {
      events = new ArrayList<WriteRecord>();

      queryTree.forEachNode(new TreeVisitor<View>() {

        @Override
        @SuppressWarnings("synthetic-access")
        public void visit(ImmutableTree<View> childTree) {
          // A leaf has no children, so each child subtree receives an empty node.
          Node childData = serverData.isLeaf() ? NodeFactory.emptyNode() : serverData
              .getChild(childTree.getName());

          events.addAll(getEventsFromServer(childData, childTree, viewFactory));
        }

      });
    }
    return events;
  }

  /**
   * Removes the matching registrations from a view
   * @param state view to remove from
   * @param tag tag to remove, or null for all tags
   * @param registration event registration to remove
   * @return paths collected for the view, or null
   */
  private List<Path> removeRegistrations(View state, QueryTag tag,
      EventRegistration registration) {
    Path queryPath = state.getPath();
    ImmutableTree<View> rTree = queryTree.getChild(queryPath);
    List<Path> events = null;
    // removing the view.

    List<QueryTag> removed = removeMatchingRegistrations(state, tag, registration);
    if (state.isCancelled()) {
      rTree.setValue(null);
    }
    // Only runs when something was removed and isCompleteAt finds no complete view.
    if (removed.size() > 0 && !isCompleteAt(rTree)) {
      ImmutableTree<View> ancestor = rTree.getParent();
      boolean foundAncestorQuery = false;
      ImmutableTree<View> childTree = rTree;

      // Climbs until an ancestor registration matches the child key on the way down. Such an
      // ancestor covers this location, and no paths are returned.
      while (!foundAncestorQuery && ancestor != null) {

        View ancestorState = ancestor.getValue();
        if (ancestorState != null) {
          String childKey = childTree.getName();
          for (ViewRegistration ancestorReg : ancestorState.getRegistrations()) {
            if (((DefaultViewRegistration) ancestorReg).matches(childKey)) {
              foundAncestorQuery = true;
              break;
            }
          }
        }
        childTree = ancestor;
        ancestor = ancestor.getParent();
      }

      if (!state.isComplete()) {
        // The callback is read before collectEvents, so a callback that collectEvents creates is
        // not run here.
        CancelCallback callback = state.getCancelCallback();

        events = collectEvents(rTree);

        if (callback != null) {
          callback.run();
        }

      }
      if (foundAncestorQuery) {
        events = null;
      }
    }
    return events;
  }

  /**
   * @param state
   * @param tag
   * @param registration
   * @return a collection of removed tags
   */
  private List<QueryTag> removeMatchingRegistrations(View state, QueryTag tag,
      EventRegistration registration) {

    List<QueryTag> removed = new ArrayList<QueryTag>();

    // Tags are removed straight from the view's tag collection. With a specific tag, the loop
    // stops after the first removal.
    for (Iterator<QueryTag> iterator = state.getTags().iterator(); iterator.hasNext();) {
      QueryTag t = iterator.next();

      if ((tag == null || t.equals(tag))) {

        ViewRegistration r = state.getRegistration(t);
        r.removeEventRegistration(registration);

        // The tag goes with its last event registration.
        if (r.isEmpty()) {
          iterator.remove();
          removed.add(t);
          if (tag != null)
            break;
        }
      }
    }
    return removed;
  }

  /**
   * @param subTree
   * @return
   */
  private List<Path> collectEvents(ImmutableTree<View> subTree) {
    List<Path> events = new ArrayList<Path>();
    View state = subTree.getValue();
    if (state != null) {
      // Makes sure each visited view has a cancel callback. With a sync tree, creating one also
      // starts a listen.
      if (!state.hasCancelCallback()) {
        CancelCallback cancel = createCancelCallback(state);
        state.setCancelCallback(cancel);
      }
    }
    // A complete query yields its own path. Otherwise each distinct child name across all
    // registrations yields one path, and child subtrees are then collected recursively.
    if (state != null && state.isQueryComplete()) {
      events.add(state.getPath());
    } else {
      Set<String> addedChildren = new HashSet<String>();
      if (state != null) {
        for (ViewRegistration r : state.getRegistrations()) {
          Node completeNode = r.getNode();
          // Assumes every registration's node is a ChildrenNode.
          Iterator<Map.Entry<String, Node>> it = ((ChildrenNode) completeNode).childEntries();
          while (it.hasNext()) {
            String childName = it.next().getKey();
            if (!addedChildren.contains(childName)) {
              addedChildren.add(childName);
              events.add(state.getPath().child(childName));
            }
          }
        }
      }

      subTree.forEachNode(new TreeVisitor<View>() {
        @Override
        public void visit(ImmutableTree<View> childTree) {
          List<Path> childEvents = collectEvents(childTree);
          events.addAll(childEvents);
        }
      });
    }
    return events;
  }

  /**
   * @param state
   * @return
   */
  private List<Path> removeAllRegistrations(View state) {
    return removeRegistrations(state, null, null);

  }

  /**
   * Factory method
   * @param context query the registration is created for
   */
  private ViewRegistration createEventRegistration(QueryContext context, Node node,
      AppContext loggerFactory) {
    ViewRegistration registration;
    if (context.getTag().isDefault()) {
      registration = new DefaultViewRegistration(context, node, loggerFactory);
    } else {

      registration = new IndexedViewRegistration(context, node, loggerFactory);
    }
    return registration;
  }

  /**
   * Computes the combined view state of each child over the registrations of a view.
   * Children of the server data that no registration reports are out of view.
   * @param path Path to the root of the manager
   * @param queryState a queryState to search for keys/values
   * @param serverData a node of snapshot
   * @param viewFactory a container
   * @return a Map of Children to ChildStates
   */
  private Map<String, ViewState> computeViewStates(Path path,
      View queryState, Node serverData, ViewFactory viewFactory) {

    Map<String, ViewState> viewStateCombo = new HashMap<String, ViewState>();

    for (ViewRegistration registration : queryState.getRegistrations()) {
      Map<String, ViewState> queryStates = ((DefaultViewRegistration) registration)
          .getViewStates(path, serverData, viewFactory);

      // IN_VIEW always wins, and disagreeing states also become IN_VIEW. Example: LEAVING_VIEW
      // from one registration and ENTERING_VIEW from another give IN_VIEW.
      for (Map.Entry<String, ViewState> entry : queryStates.entrySet()) {
        String key = entry.getKey();
        ViewState viewState = entry.getValue();
        if (viewState == ViewState.IN_VIEW) {
          viewStateCombo.put(key, ViewState.IN_VIEW);
        } else {
          if (!viewStateCombo.containsKey(key)) {
            viewStateCombo.put(key, viewState);
          } else {
            ViewState combined = viewStateCombo.get(key);
            if (combined != viewState) {
              // conflicting states count as in view
              viewStateCombo.put(key, ViewState.IN_VIEW);
            }
          }
        }
      }
    }

    // Server children that no registration reported are marked OUT_OF_VIEW. A leaf adds none.
    if (!serverData.isLeaf()) {
      ((ChildrenNode) serverData).forEachChild(new NodeChildVisitor() {
        @Override
        public void visit(String childKey, Node node) {
          if (!viewStateCombo.containsKey(childKey)) {
            viewStateCombo.put(childKey, ViewState.OUT_OF_VIEW);
          }
        }
      });
    }
    return viewStateCombo;
  }

  /**
   * Remove handler
   */
  static class RemovalHandler implements CancelCallback {
    /**
     * Set to true when run. The listen reply checks it to skip stale results.
     */
    public Boolean removed;
    final QueryManager queryManager;
    final Set tags;
    final View query;

    /**
     * Setup removal handler
     * @param manager owning manager
     * @param tags tags to stop listening for
     * @param query associated rule
     */
    RemovalHandler(QueryManager manager, Set tags, View query) {
      this.queryManager = manager;
      this.tags = tags;
      this.query = query;
      this.removed = false;
    }

    /**
     * Stops listening for the associated tags
     */
    @Override
    @SuppressWarnings("synthetic-access")
    public void run() {
      // Checked only when assertions are enabled.
      assert !tags.isEmpty();
      removed = true;
      queryManager.syncer.stopListening(query.getPath().toString(), tags);
    }
  }
}
