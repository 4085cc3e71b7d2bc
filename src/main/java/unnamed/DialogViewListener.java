package unnamed;

/**
 * @Desc 与 DialogListener 相同的视图绑定回调
 */
public interface DialogViewListener extends DialogListener {
}
