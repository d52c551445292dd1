/*
 * Shows the options of the current tariff group as a single-choice list. onCreateView takes the
 * group from the CreateOrderFlow screen, wraps each TariffOption in a RadioOptionItem, checked
 * when its value equals the group's tariffId, and hands the items to OptionsAdapter. A tap toggles
 * the item: if it ends up checked its value becomes tariffId and every other item is unchecked,
 * otherwise the group's selection is reset, and the flow is then told through onOptionsChanged.
 * The adapter counts and indexes only visible items, so list positions and vector indexes can
 * differ.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.model.TariffOption;
import app.order.CreateOrderFlow;
import app.resources.DrawableRes;
import app.resources.Layout;
import app.resources.ViewIds;
import app.screens.ScreenManager;
import app.options.TariffInfo;
import app.options.TariffList;
import app.logging.Logger;
import util.StringUtils;

import java.util.Vector;

/**Класс, определяющий поведение контроллера страницы со списком возможный опций заказа
 */
public class OrderOptionsFragment extends BaseFragment {
  /** Контроллер создания заказа.
   */
  protected CreateOrderFlow createOrderController;

  /** Групповая опция (контейнер для выбора одной опции)
   */
  protected TariffList optionGroup;

  /**
   * Created in onCreateView and read by onItemClicked to reach and redraw the items.
   */
  protected OptionsAdapter optionsAdapter;

  /**Фабричный метод для создания нового контроллера страницы со списком возможный опций заказа
   *
   * @return контроллер страницы
   */
  public static OrderOptionsFragment newInstance() {
    return new OrderOptionsFragment();
  }

  @Override
  protected void onNavigationClick() {
    try {
      ScreenManager.getInstance().goBack();
    } catch (Exception e) {
      Logger.showError(getActivity(), e);
    }
  }

  protected int getItemLayout() {
    // Inflated in onCreateView as the root of the whole screen, not per row; subclasses may
    // override it.
    return Layout.fragment__create_order__options_new__list_item_selector;
  }

  /** Создать элемент списка опций.
   *
   * @param option опция для которой мы создаем элемент
   * @param info данные опции
   * @return созданная опция
   */
  protected RadioOptionItem createItem(TariffOption option, TariffInfo info) {
    // The info's text and comment become the row's text and comment, its checked flag the initial
    // state, and the option's value the value written to tariffId.
    return new RadioOptionItem(
      info.getText(), info.getComment(),
      info.isChecked(),
      option.getValue());
  }


  /** Определить группу опции которой мы будем управлять.
   *
   * @return список опции
   */
  protected TariffList getOptionGroup() {
    return getCreateOrderController().getCurrentOptionGroup();
  }

  /** Определение активного контроллера заказа.
   *
   * @return top контроллер заказа.
   */
  CreateOrderFlow getCreateOrderController() {
    // Looked up once through ScreenManager and cached; getOptionGroup relies on it.
    if (createOrderController == null) {
      createOrderController = (CreateOrderFlow) ScreenManager.getInstance().findScreen(CreateOrderFlow.class);
    }
    return createOrderController;
  }

  /** Действие дополнительное, после відображения опции.
   * @param view фрагмент опции.
   */
  protected void onOptionsViewCreated(View view) {
    // do nothing
  }

  /** Отработчик нажатий в списке.
   * @param option нажатый элемент списка
   */
  protected void onItemClicked(OptionItem option) {
    // A radio item's handleClick flips checked and returns true; an item returning false causes no
    // state change or redraw.
    if (option.handleClick()) {
      if (option instanceof RadioOptionItem) {
        RadioOptionItem selectedOption = (RadioOptionItem) option;
        if (selectedOption.checked) {
          optionGroup.tariffId = selectedOption.optionValue;
          // Every item is cast to RadioOptionItem, which holds only because onCreateView adds
          // nothing but radio items.
          for (OptionItem item : (Vector<OptionItem>)optionsAdapter.items) {
            if (option != item) {
                ((RadioOptionItem)item).checked = false;
            }
          }
        } else {
          // Tapping the already checked item unchecks it and clears the group's selection, so no
          // option may end up selected.
          optionGroup.resetSelection();
        }
        // The field was filled when onCreateView called getOptionGroup, so it is set by the time a
        // tap arrives.
        createOrderController.onOptionsChanged();
      }
      optionsAdapter.notifyDataSetChanged();
    }
  }

  /** Отображение фрагмента опции.
   *
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View binder = inflater.inflate(getItemLayout(), container, false);

    bindNavigation(binder);

    ListView optionsList = binder.findViewById(ViewIds.optionValues);

    optionGroup = getOptionGroup();

    ((TextView) binder.findViewById(ViewIds.title)).setText(optionGroup.getTitle());

    optionsAdapter = new OptionsAdapter(inflater, new Vector());

    for(int i = 0; i < optionGroup.options.size(); i++) {
      TariffOption option = (TariffOption) optionGroup.options.elementAt(i);
      // Only the name and a false checked flag come from here; the description is set as the
      // comment next, and the checked state is fixed afterwards from tariffId.
      TariffInfo info = new TariffInfo("", option.getName(), false, "");
      info.setComment(option.getDescription());
      RadioOptionItem item = createItem(option, info);
      // E.g. with tariffId 3 only the option whose value is 3 starts checked; if no value matches,
      // none does.
      if (optionGroup.tariffId == option.getValue()) {
        item.setChecked(true);
      }
      optionsAdapter.items.add(item);
    }

    optionsList.setAdapter(optionsAdapter);

    optionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView adapterView, View view, int i, long l) {
        try {
          // getItemAtPosition goes through the adapter's getItem, so the position is mapped to the
          // visible item, not the vector index.
          OptionItem option = (OptionItem) adapterView.getItemAtPosition(i);
          onItemClicked(option);
        } catch (Exception e) {
          Logger.logException(e);
        }
      }
    });

    onOptionsViewCreated(binder);

    return binder;
  }

  /**
   *
   * Адаптер списка опций.
   */
  protected class OptionsAdapter extends BaseAdapter {

    // подсчитаем видимые элементы
    private int countVisibleItems() {
      // Hidden items are left out, so getCount can be smaller than items.size().
      int count = 0;
      for(int i = 0; i < items.size(); i++) {
        OptionItem item = (OptionItem) items.elementAt(i);
        if (item.isVisible()) count++;
      }
      return count;
    }

    @Override
    public int getCount() {
      return countVisibleItems();
    }

    @Override
    public Object getItem(int position) {
      // Walks items and counts down position on visible entries only: with [A visible, B hidden, C
      // visible], position 1 returns C; a position past the visible items returns null.
      for(int i = 0; i < items.size(); i++) {
        OptionItem item = (OptionItem) items.elementAt(i);
        if (item.isVisible()) {
          if (position == 0) return items.elementAt(i);
          position--;
        }
      }
      return null;
    }

    @Override
    public long getItemId(int position) {
      for(int i = 0; i < items.size(); i++) {
        OptionItem item = (OptionItem) items.elementAt(i);
        if (item.isVisible()) {
          // The id is the index in items, so in the same example position 1 gives id 2; out of
          // range gives 0.
          if (position == 0) return i;
          position--;
        }
      }
      return 0;
    }

    @Override
    public int getItemViewType(int position) {
      return ((OptionItem)getItem(position)).getViewType();
    }

    @Override
    public int getViewTypeCount() {
      return viewTypeCount;
    }

    LayoutInflater inflater;
    Vector items;
    /**
     * RadioOptionItem reports view type 1; any type an item returns must stay below this count.
     */
    int viewTypeCount = 5;

    /**Создатель адаптера.
     *
     * @param inflater создатель виджетов окон.
     * @param items перечень опции.
     */
    public OptionsAdapter(LayoutInflater inflater, Vector items) {
      this.inflater = inflater;
      this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      OptionItem item = (OptionItem) getItem(position);
      // A recycled view is reused as is, so items that share a view type must also share a layout.
      if (convertView == null) {
        convertView = inflater.inflate(item.getLayoutRes(), parent, false);
      }
      item.bindView(convertView);
      return convertView;
    }
  }

  /** Опция заказа
   */
  protected abstract class OptionItem {
    /**
     * Holds a layout resource id, returned by getLayoutRes for inflation.
     */
    int itemType;
    boolean visible;
    public OptionItem(int itemType) {
      this.itemType = itemType;
      visible = true;
    }
    /** Метод отображения данных в окне значения опции.
     *
     * @param view окно опции.
     */
    public void bindView(View view) {}
    public int getLayoutRes() {
      return itemType;
    }


    /** Метод обработки нажатий на строку опции (изменение значения, например)
     * @return признак необходимости перерисовки (true)
     */
    public abstract boolean handleClick();

    public abstract int getViewType();

    public boolean isVisible() {
      return visible;
    }
  }

  /**Элемент списка с возможностью выбора одного значения
   */
  protected class RadioOptionItem extends TextOptionItem {

    boolean checked;
    int optionValue;
    public RadioOptionItem(String text, String comment, boolean checked, int value) {
      // Uses the default radio-button row layout and shows the text in ViewIds.text.
      this(Layout.list_item__radio_button, text, comment, checked, value);
    }

    public RadioOptionItem(int layoutId, String text, String comment, boolean checked, int value) {
      super(text, comment, layoutId, ViewIds.text);
      this.checked = checked;
      optionValue = value;
    }

    @Override
    public void bindView(View view) {
      super.bindView(view);
      ((ImageView) view.findViewById(ViewIds.icon))
        .setImageDrawable(getResources().getDrawable(checked ? DrawableRes.cherk_mark : DrawableRes.ic_empty));
      // Both branches are needed because rows are recycled: a blank comment hides the view, a
      // non-blank one shows and fills it.
      if (StringUtils.isBlank(comment)) {
        ((TextView) view.findViewById(ViewIds.comment)).setVisibility(View.GONE);
      } else {
        ((TextView) view.findViewById(ViewIds.comment)).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(ViewIds.comment)).setText(comment);
      }
    }

    @Override
    public boolean handleClick() {
      // Always reports a change so the caller updates the group and redraws.
      checked = !checked;
      return true;
    }

    @Override
    public int getViewType() {
      return 1;
    }

    public void setChecked(boolean checked) { this.checked = checked; }
  }

  /** Текстовая опция.
   */
  protected abstract class TextOptionItem extends OptionItem {
    protected String comment;
    String text;
    int textViewId;

    public TextOptionItem(String text, String comment, int layoutId, int textViewId) {
      super(layoutId);
      this.text = text;
      this.comment = comment;
      this.textViewId = textViewId;
    }

    @Override
    public void bindView(View view) {
      // The base bindView does nothing; here only the row's text view is filled.
      super.bindView(view);
      ((TextView) view.findViewById(textViewId)).setText(text);
    }

  }

  @Override
  public String getTitle() {
      return "Новый заказ: Список параметров заказа (list)";
  }
}
