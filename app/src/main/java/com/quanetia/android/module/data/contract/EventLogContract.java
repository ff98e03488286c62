package com.quanetia.android.module.data.contract;

import com.quanetia.android.gui.presenter.BasePresenter;
import com.quanetia.android.gui.presenter.BaseView;
import com.quanetia.android.module.data.model.EventLog;
import com.quanetia.android.module.data.model.FilterType;

import java.util.List;

/**
 * EventLogContract
 */
public interface EventLogContract {

    /**
     * EventLogContract.View
     */
    interface View extends BaseView<Presenter> {

        /**
         * Show a loading view on the bottom while loading more event logs.
         */
        void addLoadingView();

        /**
         * Removes a loading view after loading more event logs is complete.
         */
        void removeLoadingView();

        /**
         * Shows the first load of event logs.
         * @param eventLogs the logs you want to show.
         */
        void showEventLogs(List<EventLog> eventLogs);

        /**
         * Add event logs to the current list.
         * @param eventLogs the logs you want to add.
         */
        void addEventLogs(List<EventLog> eventLogs);

        /**
         * Shows a no data view after the search.
         */
        void showNoEventLogs();

        /**
         * Marked as data loaded.
         */
        void setLoaded();

        /**
         * Update the view's state of the toolbar actions.
         * @param deleteMode two state: Delete mode or non-delete mode.
         */
        void updateActionViewState(boolean deleteMode);

        /**
         * Popup information after the delete action.
         * @param result true if success or false.
         */
        void showDeleteCompletedMessage(boolean result);

        /**
         * Displays the details.
         * @param eventLog log info
         */
        void showDetailsUi(EventLog eventLog);

        /**
         * Pop up the filter menu.
         */
        void showFilteringPopUpMenu();
    }

    /**
     * EventLogContract.Presenter
     */
    interface Presenter extends BasePresenter {

        /**
         * Loads the event logs and displays the list.
         */
        void loadEventLogs();

        /**
         * Loads more event logs and adds them to the list.
         */
        void loadMoreEventLogs();

        /**
         * Clears the event logs and updates the event log list.
         */
        void clearEventLogs();

        /**
         * Opens the details UI.
         * @param eventLog log info
         */
        void openDetails(EventLog eventLog);

        /**
         * Delete a event log.
         * @param eventLog log info
         */
        void deleteEventLog(EventLog eventLog);

        /**
         * Delete a selected event log.
         * @param eventLogs log info list
         */
        void deleteEventLogs(List<EventLog> eventLogs);

        /**
         * Whether there is data left that has not been read.
         * @return true if yes
         */
        boolean shouldLoad();

        /**
         * Sets the delete mode.
         * @param deleteMode two state: Delete mode or non-delete mode.
         */
        void setInDeleteMode(boolean deleteMode);

        /**
         * Current delete mode.
         * @return true if in delete mode
         */
        boolean isInDeleteMode();

        /**
         * Set the type of the current list.
         * @param type the type you want to filter
         */
        void setType(int type);

        /**
         * Get the type of the current list.
         * @return the type of the current list
         */
        int getType();

        /**
         * Set the event log filtering options of the current list.
         * @param filterType filtering option
         */
        void setFiltering(FilterType filterType);

        /**
         * Gets the event log filtering options of the current list.
         * @return the event log filtering options
         */
        FilterType getFiltering();
    }
}
